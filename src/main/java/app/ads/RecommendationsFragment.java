/*
 * Shows a horizontal TV grid of recommended content with an optional featured unit, a close button
 * and an embedded subscription form. onViewCreated first works out which optional parts the layout
 * supports, then builds the listeners, then builds the grid and its adapter. A transparent overlay
 * covers the screen until the featured image loads or fails, or until it is clear there is nothing
 * to feature, and only then is the adapter's timer resumed. Key presses pause that timer, and
 * onDestroy clears shared fields so callbacks that arrive later find null and stop.
 */
package app.ads;

import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvozo.android.R;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;
import com.valvozo.android.ui.FixedFocusGridLayoutManager;
import com.valvozo.android.ui.views.FeaturedUnitLayout;

public class RecommendationsFragment extends RecommendationFragment {

    private TvRecommendationAdapter adapter;
    private FeaturedUnitLayout featuredUnit;

    private View.OnClickListener featuredClickListener;
    private RecommendationAdapter.LoadState loadListener;

    private FixedFocusGridLayoutManager layoutManager;
    private View previouslyFocusedView;
    private SubscriptionFormFragment subscriptionFragment;

    private ImageView closeButton;
    private View featuredContainer;

    private boolean timerPausedByKey = false;
    private boolean isFeaturedEnabled = true;
    private boolean isSubscriptionEnabled = true;

    public static RecommendationFragment newInstance(BaseResponse data) {
        RecommendationsFragment fragment = new RecommendationsFragment();
        // layoutResId is assigned from a static method, so it is a static field, and the TV grid
        // layout set here applies to every instance created afterwards.
        layoutResId = config.getGridLayout(
                ColorTvContentRecommendationConfig.Device.TV);
        return withResponse(fragment, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any of these lookups may return null when the layout lacks the view; setupFeaturedUnit
        // and setUpCloseButton handle those cases.
        featuredContainer = view.findViewById(R.id.ctv_featuredUnitLayoutContainer);
        featuredUnit = (FeaturedUnitLayout) view.findViewById(R.id.ctv_featuredUnitLayout);
        closeButton = (ImageView) view.findViewById(R.id.ctv_ivGridClose);

        // Must run before setUpGrid, whose showFeaturedUnit reads isFeaturedEnabled.
        setupFeaturedUnit(view);

        initItemListener();
        setUpGrid();
    }

    /**
     * If the container exists but the unit is missing, the unit layout is inflated into the
     * container and looked up again. A layout without the container turns the featured unit off,
     * and one without the subscription placeholder turns the form off, so later code checks these
     * flags instead of the views.
     */
    protected void setupFeaturedUnit(View view) {
        if (featuredContainer != null) {
            if (featuredUnit == null) {
                LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.color_tv_featured_unit_layout, (ViewGroup) featuredContainer, true);
                featuredUnit = (FeaturedUnitLayout) view.findViewById(R.id.ctv_featuredUnitLayout);
            }
        } else {
            isFeaturedEnabled = false;
        }

        if (view.findViewById(R.id.ctv_layoutSubscriptionFragment) == null) {
            isSubscriptionEnabled = false;
        }
    }

    /**
     * Builds this class's listeners after the superclass setup. setUpGrid hands loadListener to
     * the adapter, so this must run first, and clickListener is replaced with the callback that
     * opens the subscription form.
     */
    @Override protected void initItemListener() {
        super.initItemListener();
        clickListener = createSubscriptionCallback();
        featuredClickListener = createFeaturedClickListener();
        loadListener = createLoadCallback();
    }

    @NonNull
    private View.OnClickListener createFeaturedClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the featured-unit click to the shared handler with the response's
                // placement and featured item, passing the subscription callback so the handler
                // can open the form.
                clickHandler.onItemClicked(
                        getActivity(), v, response.getPlacement(), response.getFeaturedItem(), clickListener);
            }
        };
    }

    @NonNull
    private ClickHandler.ClickListener createSubscriptionCallback() {
        return new ClickHandler.ClickListener() {
            @Override
            public void onAdClicked(View v, AdsResponse.Ad ad) {
                // With no form placeholder in the layout, ad clicks are ignored here.
                if (isSubscriptionEnabled) {
                    // Featured focus stays off while the form is open, and the clicked view is
                    // kept so scheduleFocusRestore can return focus to it after Back.
                    disableFeaturedFocus();
                    previouslyFocusedView = v;

                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    subscriptionFragment = SubscriptionFormFragment.newInstance(ad);
                    // The back-stack entry lets Back remove the form again; dispatchKeyEvent sees
                    // the same Back press and starts the focus restore.
                    ft.addToBackStack(null);
                    ft.add(R.id.ctv_layoutSubscriptionFragment, subscriptionFragment);
                    ft.commit();
                }
            }
        };
    }

    private RecommendationAdapter.LoadState createLoadCallback() {
        return new RecommendationAdapter.LoadState() {
            @Override
            public void markFinished() {
                // Keeps the adapter's own finish handling, then tries to show the featured unit
                // once loading has ended.
                super.markFinished();
                showFeaturedUnit();
            }
        };
    }

    private void setUpLayoutManager() {
        // Lays items out horizontally in as many rows as the config gives for the TV device.
        layoutManager = new FixedFocusGridLayoutManager(getActivity(),
                config.getRowCount(ColorTvContentRecommendationConfig.Device.TV));
        layoutManager.setOrientation(FixedFocusGridLayoutManager.HORIZONTAL);
        gridView.setLayoutManager(layoutManager);
    }

    private void setUpCloseButton() {
        // The close view is registered with the layout manager, so this must run after
        // setUpLayoutManager. Focus grows it to 1.2 times over 300 ms and blur shrinks it back; a
        // click finishes the host activity.
        if (closeButton != null) {
            layoutManager.setCloseView(closeButton);
            closeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        animator.scaleViewNoListener(v, 1f, 1.2f, 300);
                    } else {
                        animator.scaleViewNoListener(v, 1.2f, 1f, 300);
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    public void setUpGrid() {
        setUpLayoutManager();

        setUpCloseButton();

        // The overlay stays until showFeaturedUnit or the featured image callback removes it.
        OverlayHost.showTransparentOverlay(getActivity());

        adapter = new TvRecommendationAdapter(response, itemListener, loadListener);

        gridView.setHasFixedSize(true);
        gridView.setAdapter(adapter);

        // An adapter that loads no more items gets the featured unit now instead of waiting for
        // markFinished.
        if (adapter.isLoadComplete()) {
            showFeaturedUnit();
        }
    }

    public void showFeaturedUnit() {
        BaseResponse.ContentItem featuredItem = response.getFeaturedItem();

        // With a featured item and a layout that supports it, the unit is bound and an impression
        // is recorded, and the image callback later removes the overlay. Otherwise the overlay is
        // removed and the timer resumed right away, since no image load will do it.
        if ((featuredItem != null) && isFeaturedEnabled) {
            bindFeaturedUnit(featuredItem);
            eventLogger.registerAdImpression(featuredItem);
        } else {
            dismissOverlayAndResumeTimer();
        }
    }

    /**
     * Also called by the play/pause key to put the focused video in the unit, so it can run many
     * times; each call installs fresh listeners and a fresh image callback.
     */
    private void bindFeaturedUnit(BaseResponse.ContentItem featuredItem) {
        featuredContainer.setOnFocusChangeListener(createFocusChangeListener());
        featuredUnit.bind(featuredItem, createFeaturedImageCallback());
        featuredUnit.setOnClickListener(featuredClickListener);
        featuredUnit.setVisibility(View.VISIBLE);
    }

    private void dismissOverlayAndResumeTimer() {
        OverlayHost.removeOverlay(getActivity(), new ProgressFragment.DismissListener() {
            @Override
            public void onDismiss() {
                // The fragment may be destroyed by the time the overlay goes.
                if (adapter != null) {
                    adapter.resumeTimer();
                }
            }
        });
    }

    @NonNull
    private ImageLoader.ImageCallback createFeaturedImageCallback() {
        return new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded() {
                // A load that ends after onDestroy finds the adapter gone and does nothing.
                if (adapter != null) {
                    focusFeaturedUnit();
                }
            }

            // Only a loaded image makes the container focusable and registers it as the layout
            // manager's featured view; onFailed skips both.
            private void focusFeaturedUnit() {
                OverlayHost.dismissOverlay(getActivity());
                adapter.resumeTimer();
                featuredContainer.setFocusable(true);
                layoutManager.setFeaturedView(featuredContainer);
            }

            @Override
            public void onFailed() {
                if (adapter != null) {
                    OverlayHost.dismissOverlay(getActivity());
                    adapter.resumeTimer();
                }
            }
        };
    }

    @NonNull
    private View.OnFocusChangeListener createFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Elevation is animated only on Lollipop and later, where View.animate().z exists;
                // the 1.06 scale over 500 ms runs on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    v.animate().z(hasFocus ? 6.0f : 0f).setDuration(500).start();
                }

                if (hasFocus) {
                    animator.scaleViewNoListener(v, 1f, 1.06f, 500);
                } else {
                    animator.scaleViewNoListener(v, 1.06f, 1f, 500);
                }
            }
        };
    }

    public void disableFeaturedFocus() {
        if (featuredContainer != null) {
            featuredContainer.setFocusable(false);
        }
    }

    public void enableFeaturedFocus() {
        if (featuredContainer != null) {
            featuredContainer.setFocusable(true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key event of any kind pauses the timer. Nothing in this class sets the
        // flag back, so later keys leave the timer alone.
        if (!timerPausedByKey) {
            timerPausedByKey = true;
            adapter.pauseTimer();
        }

        // Back while the form is open clears the reference and schedules the focus restore; the
        // event is still passed on to super below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && subscriptionFragment != null) {
            closeSubscription();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Play/pause on key-down shows the focused video in the featured unit, when the layout
            // has one.
            BaseResponse.ContentItem item = adapter.getFocusedItem();
            if (item instanceof RecommendationsResponse.Video && isFeaturedEnabled) {
                bindFeaturedUnit((RecommendationsResponse.Video) item);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void closeSubscription() {
        // Cleared first, so a second Back event, such as the key-up after the key-down, does not
        // schedule another restore.
        subscriptionFragment = null;

        scheduleFocusRestore();
    }

    private void scheduleFocusRestore() {
        // Waits 150 ms on the current thread's looper, then turns featured focus back on and
        // refocuses the view that opened the form.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy clears previouslyFocusedView; the restore is then dropped.
                if (previouslyFocusedView != null) {
                    enableFeaturedFocus();
                    previouslyFocusedView.requestFocus();
                }
            }
        }, 150);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay, image and delayed focus callbacks test these fields for null, so clearing
        // them here is what stops those callbacks after destruction.
        loadListener = null;
        featuredClickListener = null;
        layoutManager = null;
        featuredUnit = null;
        adapter = null;
        previouslyFocusedView = null;
        subscriptionFragment = null;
    }

    @Override
    protected RecommendationAdapter getPresenter() {
        // Returns null once onDestroy has run.
        return adapter;
    }
}
