/*
 * Wrapper up-next fragment that hosts an UpNextFragment as a child in ctv_flUpNextFragment and
 * forwards the control calls to it. Timer, start and preview settings are also written into this
 * fragment's arguments, so calls made before the child exists are applied when createChildFragment
 * builds it from them. When the child back stack becomes empty the wrapper dismisses itself. Its
 * view is pinned to the bottom of its parent, and on phones the spacer weight is removed.
 */
package app.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;
import com.valvozo.android.model.RecommendationsResponse;

public class SimpleUpNextFragment extends BaseUpNextFragment {

    /**
     * Null until attachChildFragment runs and again after onDestroy; control calls then only log a
     * warning.
     */
    private ColorTvUpNextFragment upNextFragment;

    DeviceInfo deviceInfo;

    public static ColorTvUpNextFragment newInstance(RecommendationsResponse model) {
        SimpleUpNextFragment fragment = new SimpleUpNextFragment();

        Bundle args = createArguments(model);
        if (args != null) {
            fragment.setArguments(args);
        } else {
            fragment = null;
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_fragment_simple_up_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // deviceInfo must be injected before hideSpaceWeight reads it.
        SdkGraph.Holder.get().injectSimpleUpNextFragment(this);

        applyParentGravity(view);
        hideSpaceWeight(view);
        // Runs after super.onViewCreated has parsed upNextModel, which the new child is built
        // from.
        attachChildFragment();
    }

    private void applyParentGravity(View view) {
        ViewParent viewParent = view.getParent();
        // Only a FrameLayout parent is adjusted; its own layout params get bottom alignment
        // according to the layout that contains it.
        if (viewParent instanceof FrameLayout) {
            ViewGroup.LayoutParams params = ((FrameLayout) viewParent).getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
            } else if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).gravity = Gravity.BOTTOM;
            }
        }
    }

    private void hideSpaceWeight(View view) {
        // On phones the spacer's weight drops to 0 so it takes no extra space; TVs and tablets
        // keep it.
        if (!deviceInfo.isTelevision() && !deviceInfo.isTablet()) {
            View space = view.findViewById(R.id.ctv_space);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) space.getLayoutParams();
            layoutParams.weight = 0F;
        }
    }

    private void attachChildFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("upNextChildFragment");
        // A missing child means first creation; a child found by tag means recreation, where only
        // the listener is added again because listeners are not kept across recreation. A tagged
        // child of another type is ignored.
        if (fragment == null) {
            createChildFragment();
            addBackStackListener();
            commitChildFragment();
        } else if (fragment instanceof UpNextFragment) {
            upNextFragment = (ColorTvUpNextFragment) fragment;
            addBackStackListener();
        }
    }


    private void createChildFragment() {
        upNextFragment = UpNextFragment.newInstance(upNextModel);
        // The child has no view yet, so it records these settings in its own arguments and applies
        // them in onViewCreated and onResume; its start or stop call here also logs the
        // invalid-state warning.
        upNextFragment.setAutoPlayTimer(getTimerLength(), isAutoPlay());
        if (shouldBeStarted()) {
            upNextFragment.startAutoPlayTimer();
        } else {
            upNextFragment.stopAutoPlayTimer();
        }
        // Focus is always requested for a new child, whatever the saved flag says.
        upNextFragment.requestFocus();
        upNextFragment.setUpVideoPreview(isPreviewVisible(), isPreviewSoundEnabled());
    }

    private void addBackStackListener() {
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Zero entries means the child's entry was popped, so the wrapper leaves too.
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    dismiss();
                }
            }
        });
    }

    private void commitChildFragment() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.ctv_flUpNextFragment, upNextFragment, "upNextChildFragment")
                .addToBackStack("upNextChildFragment")
                .commit();
    }

    @Override
    public void setAutoPlayTimer(long timerLength, boolean autoPlay) {
        saveTimerArgs(timerLength, autoPlay);
        if (upNextFragment != null) {
            upNextFragment.setAutoPlayTimer(timerLength, autoPlay);
        }
    }

    @Override
    public void startAutoPlayTimer() {
        // Saved even without a child, so the next child created picks it up.
        setShouldBeStarted(true);
        if (upNextFragment != null) {
            upNextFragment.startAutoPlayTimer();
        } else {
            logInvalidState("startAutoPlayTimer");
        }
    }

    @Override
    public void stopAutoPlayTimer() {
        setShouldBeStarted(false);
        if (upNextFragment != null) {
            upNextFragment.stopAutoPlayTimer();
        } else {
            logInvalidState("stopAutoPlayTimer");
        }
    }

    @Override
    public void invokeClick() {
        if (upNextFragment != null) {
            upNextFragment.invokeClick();
        } else {
            logInvalidState("invokeClick");
        }
    }

    @Override
    public void cancel() {
        if (upNextFragment != null) {
            upNextFragment.cancel();
        } else {
            logInvalidState("cancel");
        }
    }

    @Override
    public void setUpVideoPreview(boolean visible, boolean soundEnabled) {
        setPreviewArgs(visible, soundEnabled);
        if (upNextFragment != null) {
            upNextFragment.setUpVideoPreview(visible, soundEnabled);
        } else {
            logInvalidState("setUpVideoPreview");
        }
    }

    @Override
    public void requestFocus() {
        // Unlike the other controls, nothing is saved or logged when the child is missing.
        if (upNextFragment != null) {
            upNextFragment.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        upNextFragment = null;
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Without a child no key is consumed.
        return upNextFragment != null && upNextFragment.dispatchKeyEvent(event);
    }

    @Override
    public boolean isFragmentResumed() {
        return upNextFragment != null ? upNextFragment.isResumed() : false;
    }
}
