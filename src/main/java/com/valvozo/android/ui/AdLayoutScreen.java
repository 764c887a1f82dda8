/*
 * Runs one ad inside an activity by swapping fragments in the ctv_layoutFragment container: a
 * video player when the session has video, otherwise a single interstitial or engagement fragment,
 * with a subscription form that can be layered on top. attach loads the ad into a new AdSession,
 * then either adds fresh fragments or, if the container already holds one, finds the existing
 * fragments by tag and rewires their listeners. Playback callbacks, the close click listener and
 * onKeyDown move control between these fragments. The fragment fields are the shared state that
 * the key, pause and close handling read, so each must be set before the handlers that use it run.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import app.ads.AdSession;
import app.ads.BaseAdFragment;
import app.ads.EngagementFragment;
import app.ads.InterstitialFragment;
import app.ads.SdkLog;
import app.ads.SubscriptionFormFragment;
import app.ads.VideoPlayerFragment;
import com.valvozo.android.AdActionController;
import com.valvozo.android.R;
import com.valvozo.android.model.ActionButton;
import com.valvozo.android.model.AdsResponse;

public class AdLayoutScreen extends AdScreen {

    /**
     * Created again on every attach in loadAd, so restored fragments must get their timer and
     * listeners from this new session.
     */
    private AdSession adSession;
    /**
     * Stays set after removeSubscriptionFragment, so checks that mean "form on screen" go through
     * isSubscriptionShowing, which also tests isAdded.
     */
    private SubscriptionFormFragment subscriptionFragment;
    private VideoPlayerFragment videoFragment;
    private BaseAdFragment singleAdFragment;

    /**
     * Only stores the id; nothing is loaded until attach runs.
     */
    public static AdScreen create(String adId) {
        AdLayoutScreen screen = new AdLayoutScreen();
        screen.setAdId(adId);
        return screen;
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);

        // loadAd returns true when the ad is missing and the activity is already finishing, so no
        // fragment is added in that case.
        if (loadAd(activity)) return;
        showContent();
    }

    /**
     * Returns true on failure: a null response or one with no items finishes the activity. On
     * success the session is started before the layout that holds the fragment container is set.
     */
    private boolean loadAd(Activity activity) {
        adSession = new AdSession();
        AdsResponse ad = getAd();
        if (ad == null || ad.getItems().size() < 1) {
            SdkLog.error("Ad was not available");
            activity.finish();
            return true;
        }

        adSession.startAd(ad);

        activity.setContentView(R.layout.color_tv_activity_single_ad);
        return false;
    }

    /**
     * A fragment already in the container means existing fragments are looked up and rewired
     * instead of new ones being added on top.
     */
    private void showContent() {
        if (!hasLayoutFragment()) {
            if (adSession.isVideoAvailable()) {
                addVideoFragment();
            } else {
                showSingleAd();
            }
        } else {
            restoreFragments();
        }
    }

    private boolean hasLayoutFragment() {
        return activity.getFragmentManager().findFragmentById(R.id.ctv_layoutFragment) != null;
    }

    /**
     * The subscription form is restored first because the video and single-ad restores check
     * subscriptionFragment to decide on pending blur or pending focus.
     */
    private void restoreFragments() {
        restoreSubscriptionFragment();
        restoreVideoFragment();
        restoreSingleAdFragment();
    }

    private void restoreSubscriptionFragment() {
        Fragment subFragment = activity.getFragmentManager().findFragmentByTag("SubscriptionFragment");
        if (subFragment != null) {
            subscriptionFragment = (SubscriptionFormFragment) subFragment;
        }
    }

    private void restoreVideoFragment() {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("VideoFragment");
        if (fragment != null) {
            this.videoFragment = (VideoPlayerFragment) fragment;
            // Reinstalls the action model, skip timer and playback listener, which point at the
            // new adSession.
            configureVideoFragment();

            if (subscriptionFragment != null) {
                this.videoFragment.setPendingBlur(true);
            }
        }
    }

    private void restoreSingleAdFragment() {
        Fragment adFragment = activity.getFragmentManager().findFragmentByTag("SingleAdFragment");
        if (adFragment != null) {
            this.singleAdFragment = (BaseAdFragment) adFragment;
            this.singleAdFragment.setListener(adSession.getAutoStartTimer());
            this.singleAdFragment.setClickListener(closeClickListener);

            if (subscriptionFragment != null) {
                singleAdFragment.setFocusPending(true);
            }
        }
    }

    /**
     * The fragment is configured before the transaction is committed, and its tag is the one
     * restoreVideoFragment looks up.
     */
    private void addVideoFragment() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

        videoFragment = VideoPlayerFragment.newInstance(adId);
        configureVideoFragment();

        transaction.replace(R.id.ctv_layoutFragment, videoFragment, "VideoFragment");
        transaction.commit();
    }

    private void configureVideoFragment() {
        ActionButton actionButton = adSession.getAdContent().getActionButton();
        actionButton = applyDefaultSize(actionButton);
        videoFragment.setActionModel(actionButton);
        videoFragment.setSkipTimer(adSession.getAutoStartTimer());

        // On reset, the video is paused (and blurred for a contact action) before the ad or
        // subscription form is shown; on end, the session is marked skipped and the single ad
        // replaces the video unless the activity is already finishing.
        videoFragment.setPlaybackListener(new VideoPlayerFragment.PlaybackListener() {
                @Override
                public void onPlaybackReset() {
                    videoFragment.pauseVideo();
                    if (adSession.hasContactAction()) {
                        videoFragment.blurBackground();
                    }

                    showAdOrSubscription(createCallback());
                }

                @Override
                public void onPlaybackEnd() {
                    adSession.markSkipped();
                    if (!activity.isFinishing()) {
                        showSingleAd();
                    }
                }
            }
        );
    }

    private ActionButton applyDefaultSize(ActionButton actionButton) {
        if (actionButton == null) return actionButton;
        // fall back to a default position where none is set
        if (actionButton.getXPosition() == 0) actionButton.setXPosition(1475);
        if (actionButton.getYPosition() == 0) actionButton.setYPosition(950);
        return actionButton;
    }

    /**
     * The failure branch resumes the video that onPlaybackReset paused before the redirect; a
     * successful redirect leaves it paused.
     */
    public AdActionController.RedirectCallback createCallback() {
        return new AdActionController.RedirectCallback() {
            @Override
            public void onRedirected() {
            }

            @Override
            public void onRedirectFailed() {
                videoFragment.resumeVideo();
            }
        };
    }

    public void showAdOrSubscription(AdActionController.RedirectCallback callback) {
        // An ad with an app-store action shows it. Otherwise the subscription form goes on top.
        if (adSession.hasAppStoreAction()) {
            adSession.showAd(activity, callback);
        } else {
            addSubscriptionFragment();
        }
    }

    /**
     * Uses add rather than replace, so the video or single ad stays in the container underneath
     * the form.
     */
    private void addSubscriptionFragment() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

        subscriptionFragment = SubscriptionFormFragment.newInstance(adSession.getAdContent());
        transaction.add(R.id.ctv_layoutFragment, subscriptionFragment, "SubscriptionFragment");
        transaction.commit();
    }

    private boolean isSubscriptionShowing() {
        return subscriptionFragment != null && subscriptionFragment.isAdded();
    }

    /**
     * replace removes the video fragment from the container; when prepareSingleAd yields null the
     * activity is already finishing and no transaction is committed.
     */
    private void showSingleAd() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();

        prepareSingleAd();
        if (singleAdFragment != null) {
            transaction.replace(R.id.ctv_layoutFragment, singleAdFragment, "SingleAdFragment");
            transaction.commit();
        }
    }

    private void prepareSingleAd() {
        singleAdFragment = createSingleAdFragment();
        if (singleAdFragment != null) {
            singleAdFragment.setListener(adSession.getAutoStartTimer());
            singleAdFragment.setClickListener(closeClickListener);
        } else {
            SdkLog.error("Unsupported action type");
            activity.finish();
        }
    }

    /**
     * Interstitial is checked first, so it wins when both interstitial and engagement hold;
     * neither gives null.
     */
    private BaseAdFragment createSingleAdFragment() {
        return adSession.isInterstitial() ?
                InterstitialFragment.newInstance(adSession.getAdItem()) :
                adSession.isEngagement() ?
                        EngagementFragment.newInstance(adSession.getAdItem()) : null;
    }

    /**
     * Built when the screen object is created, but it reads adSession and singleAdFragment only
     * when clicked. It passes no redirect callback, and its suspended focus is given back in
     * closeSingleAd.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adSession.hasContactAction()) {
                singleAdFragment.suspendFocus();
            }
            showAdOrSubscription(null);
        }
    };

    /**
     * Replaces the base overlay dismissal: back only finishes the activity when the form is
     * showing and canSubscribe is true, and otherwise does nothing.
     */
    @Override
    public void handleBack() {
        if (isSubscriptionShowing() && subscriptionFragment.canSubscribe()) {
            activity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Once the ad is shown, pausing ends it: the session is dismissed and the activity
        // finished.
        if (adSession.isShown()) {
            adSession.dismiss();
            activity.finish();
        }
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Any key, not only back, hides the single ad's close timer.
        if (singleAdFragment != null && singleAdFragment.isAdded()) {
            singleAdFragment.hideCloseTimer();
        }

        // back pressed while the video is showing marks the ad as not watched
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                isVideoShowing() && !isSubscriptionShowing()) {
            activity.getIntent().putExtra("adWatchedExtraKey", false);
        }

        // Back with the form showing is consumed, either stopping voice recognition or closing the
        // form; back while the session cannot close is also consumed and ignored. Other keys fall
        // through to AdScreen, which returns false.
        boolean hasConsumedEvent = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isSubscriptionShowing()) {
            if (subscriptionFragment.isVoiceOverlayShown()) {
                subscriptionFragment.stopVoiceRecognition();
            } else {
                handleBackKey();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !adSession.canClose()) {
            // do nothing
        } else { // default behavior
            hasConsumedEvent = super.onKeyDown(event);
        }

        return hasConsumedEvent;
    }

    /**
     * The video is checked before the single ad; if neither is added nothing happens.
     */
    private void handleBackKey() {
        if (isVideoShowing()) {
            closeVideo();
        } else if (isSingleAdShowing()) {
            closeSingleAd();
        }
    }

    private boolean isVideoShowing() {
        return videoFragment != null && videoFragment.isAdded();
    }

    public boolean isSingleAdShowing() {
        return singleAdFragment != null && singleAdFragment.isAdded();
    }

    private void closeVideo() {
        // When canSubscribe holds, the video listener is swapped first so a later playback end
        // finishes the activity instead of showing the single ad.
        if (subscriptionFragment.canSubscribe()) {
            finishVideo();
        }

        videoFragment.hideBlur();
        if (!videoFragment.isFinished()) {
            videoFragment.resumeVideo();
        } else {
            videoFragment.finishPlayback();
        }

        removeSubscriptionFragment();
    }

    /**
     * Only the fragment is removed; the field keeps the reference, which closeVideo and
     * closeSingleAd still read afterwards.
     */
    private void removeSubscriptionFragment() {
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.remove(subscriptionFragment);
        transaction.commit();
    }

    /**
     * The timer is disabled and the listener replaced before resetAction, so reset is ignored and
     * end finishes the activity.
     */
    private void finishVideo() {
        adSession.setTimerDisabled(true);

        videoFragment.setPlaybackListener(new VideoPlayerFragment.PlaybackListener() {
            @Override
            public void onPlaybackReset() {
            }

            @Override
            public void onPlaybackEnd() {
                activity.finish();
            }
        });

        videoFragment.resetAction();
    }

    private void closeSingleAd() {
        removeSubscriptionFragment();
        // Gives back the focus that closeClickListener suspended before the form opened.
        singleAdFragment.resumeFocus();

        if (subscriptionFragment.canSubscribe()) {
            activity.finish();
        }
    }

}
