/*
 * Base for a module's screen. The bundle arguments land in public fields. Back presses go first to
 * onBackPressed, which subclasses override to consume them. A subclass changes topBarConfig and
 * then calls requestNavigationBarsUpdate to apply it to the host's action bar. redirectDataModel
 * pops the fragment back stack and then hands the target to the host activity, which must
 * implement Host.
 */
package fr.zenberel.modules.common;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Screen of a module, hosted by an AppCompatActivity: holds the module arguments, shows or hides
 * the host's action bar as topBarConfig says, and receives the host's back presses.
 */
@EFragment
public abstract class AbstractModuleFragment extends Fragment {

    /** Implemented by the host activity, which opens the data models that a screen redirects to. */
    public interface Host {
        void openDataModel(BaseItem dataModel, Action action);
    }

    /**
     * Holds the visibility wanted for the host's action bar. It starts as shown, and nothing
     * changes on screen until requestNavigationBarsUpdate reads it.
     */
    public static class TopBarConfig {
        private boolean visible = true;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    // The module arguments, which the host may read too
    @FragmentArg("sourceIdArg") public long sourceId;
    @FragmentArg("moduleTitleArg") public String overrideTitle;
    @FragmentArg("moduleTopImage") public String topImage;
    @FragmentArg("moduleFragmentArg") public LocalizedString moduleMessage;
    @FragmentArg("customizable") public boolean isCustomizable;
    /**
     * These three give no key in the annotation, so AndroidAnnotations stores them under the field
     * name.
     */
    @FragmentArg public String analytics;
    @FragmentArg public boolean openWithoutAnimation;
    @FragmentArg public int themeId;

    protected final TopBarConfig topBarConfig = new TopBarConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses reach onBackPressed while this screen is started. Those it does not handle
        // go on to the next callback, or to the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling this callback before re-dispatching makes the dispatcher skip it. The
                // press then reaches the next enabled callback or, if there is none, the
                // activity's default, which finishes the activity. Without this the call would
                // come straight back here. Re-enabling afterwards keeps later presses coming to
                // this screen.
                if (!onBackPressed()) {
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    /** @return true when the press was handled here */
    public boolean onBackPressed() {
        return false;
    }

    /** Shows or hides the host's action bar as topBarConfig says. */
    public void requestNavigationBarsUpdate() {
        // Precondition: the host is an AppCompatActivity that has a support action bar, since both
        // the cast and the show or hide call rely on it.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (topBarConfig.isVisible()) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /** Goes back numberOfStepBack screens, then lets the host open dataModel with action. */
    public void redirectDataModel(BaseItem dataModel, int numberOfStepBack, Action action) {
        // Each popBackStack call queues one pop, which the fragment manager runs later. With three
        // screens stacked and numberOfStepBack 2, one entry remains; 0 pops nothing.
        for (int i = 0; i < numberOfStepBack; i++) {
            getParentFragmentManager().popBackStack();
        }
        ((Host) requireActivity()).openDataModel(dataModel, action);
    }
}
