/*
 * Extends WebViewFragment with argument injection, view tracking and main-thread dispatch. The
 * nested builder writes each option into a Bundle under the key constants and build attaches that
 * Bundle; onCreate then copies whichever keys are present into the parent's fields before the
 * parent's own onCreate runs. onCreateView keeps the content view for internalFindViewById, and
 * onViewCreated fires the notifier whose listener, this object, calls init(). Five UI methods
 * either run directly on the main thread or are posted to it, and they are skipped once the view
 * is gone.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Network;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
    extends WebViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder setters and the reader share these constants, so a fragment created any other
     * way must use the same strings for its arguments to be picked up.
     */
    public final static String IS_CUSTOMIZABLE_ARG = "customizable";
    public final static String ANALYTICS_ARG = "analytics";
    public final static String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public final static String SOURCE_ID_ARG = "sourceIdArg";
    public final static String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public final static String TOP_IMAGE_ARG = "moduleTopImage";
    public final static String NETWORK_ARG = "network";
    public final static String OPEN_WITHOUT_ANIMATION_ARG = "openWithoutAnimation";
    public final static String THEME_ID_ARG = "themeId";
    public final static String URL_ARG = "url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so UI calls made before onCreateView or after onDestroyView are skipped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that init_ registers this fragment with its own
        // notifier, then the previous one is restored so other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so the parent's onCreate already sees the
        // field values.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView or after onDestroyView there is no view, so lookups return null
        // instead of throwing.
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so internalFindViewById can search it; clearing the destroyed flag lets
        // dispatched UI calls run again.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes lookups return null, and setting the flag marks later UI
        // calls to be skipped.
        contentView_ = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means init() only runs once the parent has handled
        // the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Null arguments leave every field at its default. Otherwise only keys that are present
        // overwrite a field, so an absent option keeps whatever value the parent class gives it.
        if (args_!= null) {
            if (args_.containsKey(SOURCE_ID_ARG)) {
                sourceId = args_.getLong(SOURCE_ID_ARG);
            }
            if (args_.containsKey(OVERRIDE_TITLE_ARG)) {
                overrideTitle = args_.getString(OVERRIDE_TITLE_ARG);
            }
            if (args_.containsKey(TOP_IMAGE_ARG)) {
                topImage = args_.getString(TOP_IMAGE_ARG);
            }
            if (args_.containsKey(MODULE_MESSAGE_ARG)) {
                moduleMessage = args_.getParcelable(MODULE_MESSAGE_ARG);
            }
            if (args_.containsKey(IS_CUSTOMIZABLE_ARG)) {
                isCustomizable = args_.getBoolean(IS_CUSTOMIZABLE_ARG);
            }
            if (args_.containsKey(ANALYTICS_ARG)) {
                analytics = args_.getString(ANALYTICS_ARG);
            }
            if (args_.containsKey(OPEN_WITHOUT_ANIMATION_ARG)) {
                openWithoutAnimation = args_.getBoolean(OPEN_WITHOUT_ANIMATION_ARG);
            }
            if (args_.containsKey(THEME_ID_ARG)) {
                themeId = args_.getInt(THEME_ID_ARG);
            }
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(NETWORK_ARG)) {
                // The network is read back as a Serializable and cast, matching how the builder
                // stores it.
                network = ((Network) args_.getSerializable(NETWORK_ARG));
            }
        }
    }

    @Override
    protected void setLoadingState(final boolean active) {
        // All five dispatched methods follow the same pattern. On the main thread the parent
        // method runs at once if the view still exists; from any other thread it is posted to the
        // main thread with no delay and an empty id.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.setLoadingState(active);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The flag is checked again when the posted task runs, since the view may have
                    // been destroyed while the task waited; a skipped call is dropped without
                    // notice.
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.setLoadingState(active);
                    }
                }

            }, 0L);
        }
    }

    @Override
    protected void showToast(final String message, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.showToast(message, duration);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.showToast(message, duration);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void redirectDataModel(final BaseItem dm, final int numberOfStepBack, final Action action) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.redirectDataModel(dm, numberOfStepBack, action);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.redirectDataModel(dm, numberOfStepBack, action);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void load(final String url) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                // The parameter url shadows the url field set from the arguments; the value passed
                // here is what reaches the parent.
                super.load(url);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.load(url);
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void displayError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!viewDestroyed_) {
                super.displayError();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (!viewDestroyed_) {
                        WebViewFragment_.super.displayError();
                    }
                }

            }, 0L);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached through the notifier after each onViewCreated, so init() runs again whenever the
        // view is recreated.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            // Builds this subclass rather than the parent, so argument injection and the
            // main-thread wrappers apply.
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter puts one key and returns the builder for chaining; calling the same setter
         * twice keeps the last value.
         */
        public FragmentBuilder_ sourceId(long sourceId) {
            args.putLong(SOURCE_ID_ARG, sourceId);
            return this;
        }

        public FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString(OVERRIDE_TITLE_ARG, overrideTitle);
            return this;
        }

        public FragmentBuilder_ topImage(String topImage) {
            args.putString(TOP_IMAGE_ARG, topImage);
            return this;
        }

        public FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable(MODULE_MESSAGE_ARG, moduleMessage);
            return this;
        }

        public FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean(IS_CUSTOMIZABLE_ARG, isCustomizable);
            return this;
        }

        public FragmentBuilder_ analytics(String analytics) {
            args.putString(ANALYTICS_ARG, analytics);
            return this;
        }

        public FragmentBuilder_ openWithoutAnimation(boolean openWithoutAnimation) {
            args.putBoolean(OPEN_WITHOUT_ANIMATION_ARG, openWithoutAnimation);
            return this;
        }

        public FragmentBuilder_ themeId(int themeId) {
            args.putInt(THEME_ID_ARG, themeId);
            return this;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ network(Network network) {
            args.putSerializable(NETWORK_ARG, network);
            return this;
        }

    }

}
