/*
 * Both share paths build an ACTION_SEND intent and pass it to share. share adds the title as the
 * subject and the text as the body, then opens the intent through a chooser that carries the same
 * title.
 */
package fr.zenberel.modules.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Opens the system's share chooser. */
public class ShareUtils {

    /** Shares the file at path as a content Uri, since Android refuses file Uris passed to other apps. */
    public static void shareFile(Activity activity, String title, String text, String path, String mimeType) {
        // The authority must match a FileProvider declared for the app, and the path must lie
        // under that provider's configured roots, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share(activity, intent, title, text);
    }

    public static void shareUrlOrText(Activity activity, String title, String url) {
        share(activity, new Intent(Intent.ACTION_SEND).setType("text/plain"), title, url);
    }

    private static void share(Activity activity, Intent intent, String title, String text) {
        intent.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
