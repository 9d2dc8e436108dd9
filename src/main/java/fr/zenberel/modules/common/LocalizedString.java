/*
 * Parcelable map of texts keyed by language code. It is written to a parcel as a map and read back
 * into a new HashMap, so an instance rebuilt from a parcel always holds a HashMap, whatever map it
 * was built with.
 */
package fr.zenberel.modules.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/** A text in several languages, keyed by language code. */
public class LocalizedString implements Parcelable {

    public final Map<String, String> texts;

    public LocalizedString(Map<String, String> texts) {
        this.texts = texts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(texts);
    }

    public static final Creator<LocalizedString> CREATOR = new Creator<LocalizedString>() {
        @Override
        public LocalizedString createFromParcel(Parcel source) {
            Map<String, String> texts = new HashMap<>();
            // Keys and values are read with String's class loader; both are declared as Strings.
            source.readMap(texts, String.class.getClassLoader());
            return new LocalizedString(texts);
        }

        @Override
        public LocalizedString[] newArray(int size) {
            return new LocalizedString[size];
        }
    };
}
