/*
 * Shows a native interstitial for a single ad: a screenshot carousel, app details, install and
 * close buttons, and the auto-close countdown inherited from the base class. newInstance applies
 * the response. onViewCreated closes the activity if there is no ad; otherwise it injects tracker
 * and imageLoader, binds the views, starts the countdown and requests focus 100 ms later. Between
 * onResume and onPause, the install button shakes every 5 seconds; the shake stops while focus is
 * suspended. suspendFocus and resumeFocus switch focusability of the pager and both buttons.
 * onDestroyView drops the view references, which makes any later shake do nothing.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.AdActionController;
import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.ui.views.ActionButtonView;
import com.valvozo.android.ui.views.CountdownTimerLayout;
import com.valvozo.android.ui.views.InterstitialViewPager;
import com.valvozo.android.ui.views.InterstitialViewPagerIndicator;

import java.util.List;
import java.util.Map;

public class InterstitialFragment extends BaseAdFragment {

    /**
     * Set together with imageLoader by injectInterstitialFragment in onViewCreated, not by the
     * base onCreate injection, so both are null before the view exists.
     */
    AdActionController tracker;
    ImageLoader imageLoader;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. It carries both the delayed focus request and the repeating shake.
     */
    private Handler handler = new Handler();

    private InterstitialViewPager screenshotPager;
    private InterstitialViewPagerIndicator pagerIndicator;
    private ScreenshotPagerAdapter screenshotAdapter;
    private ImageView appIconView;
    private TextView titleView;
    private TextView starsView;
    private TextView reviewsView;
    private TextView priceView;
    private TextView descriptionView;
    private TextView logoView;
    private View closeButton;
    private ActionButtonView installButton;
    /**
     * The first focus gain does not move the side views, so the starting layout counts as the
     * focused one. Each later loss moves the first side view 100 px right and the other 100 px
     * left, and each later gain moves them back.
     */
    private boolean initialFocus = true;

    private Runnable shakeRunnable;

    public static InterstitialFragment newInstance(AdsResponse response) {
        final InterstitialFragment fragment = new InterstitialFragment();
        fragment.applyAd(response);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_native_interstitial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ad is null when neither applyAd nor the saved-state restore produced one. In that case
        // the activity is closed before any view is bound.
        if (ad == null) {
            getActivity().finish();
            return;
        }

        SdkGraph.Holder.get().injectInterstitialFragment(this);
        screenshotPager = (InterstitialViewPager) view.findViewById(R.id.ctv_vpScreenshots);
        pagerIndicator = (InterstitialViewPagerIndicator) view.findViewById(R.id.ctv_vpIndicator);
        appIconView = (ImageView) view.findViewById(R.id.ctv_ivAppIcon);
        titleView = (TextView) view.findViewById(R.id.ctv_tvAppTitle);
        starsView = (TextView) view.findViewById(R.id.ctv_tvAppStars);
        reviewsView = (TextView) view.findViewById(R.id.ctv_tvAppReviews);
        priceView = (TextView) view.findViewById(R.id.ctv_tvAppPrice);
        descriptionView = (TextView) view.findViewById(R.id.ctv_tvAppDescription);
        installButton = (ActionButtonView) view.findViewById(R.id.ctv_btnInstallNow);
        logoView = (TextView) view.findViewById(R.id.ctv_tvLogo);
        closeButton = view.findViewById(R.id.ctv_ivCloseButton);

        // Must come before startCountdown, which only shows the timer if a layout has been set.
        setCloseTimerLayout((CountdownTimerLayout) view.findViewById(R.id.ctv_autoCloseTimer));

        // Both fonts are loaded from assets each time the view is created. The stars font draws
        // the digit strings built in bindAppInfo.
        final Typeface logoTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "color_tv_logotype.ttf");
        logoView.setTypeface(logoTypeface);

        final Typeface starsTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "color_tv_stars.ttf");
        starsView.setTypeface(starsTypeface);


        // setupInstallButton creates shakeRunnable, which onResume posts, so it has to run
        // here in onViewCreated.
        setupScreenshots(ad);
        bindAppInfo(ad);
        setupInstallButton(ad);
        setupCloseButton(view);

        // Start main countdown
        super.startCountdown();

        // Focus is requested on the root view after the 100 ms delay, using the shared handler.
        // cancelShake does not remove this runnable.
        handler.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  view.requestFocus();
                              }
                          }
                , 100L);
    }

    private void setupScreenshots(final AdsResponse.Ad ad) {
        final List<String> screenshotUrls = ad.getScreenshotUrls();
        if (!screenshotUrls.isEmpty()) {
            screenshotAdapter = new ScreenshotPagerAdapter(getActivity(), screenshotUrls);
            screenshotPager.setAdapter(screenshotAdapter);
            // Starts well away from position 0 so the carousel can be scrolled in both directions.
            // For example, 4 screenshots give 4 * 50 + 4 / 2 = 202.
            screenshotPager.setCurrentItem(screenshotUrls.size() * 50 + screenshotUrls.size()/2);
            // Keeps up to five pages on each side of the current one built.
            screenshotPager.setOffscreenPageLimit(5);
            screenshotPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    SdkLog.debug("onPageSelected " + position);
                    if (screenshotAdapter.getCurrentView() != null) {
                        View screenshotImage = screenshotAdapter.getCurrentView().findViewById(R.id.ctv_ivScreenshot);
                        animator.scaleViewNoListener(screenshotImage, 1f, 1.17f, 300);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            screenshotImage.animate().z(10f).setDuration(300).start();
                        }
                    }

                    if (screenshotAdapter.getPreviousView() != null) {
                        View screenshotImage = screenshotAdapter.getPreviousView().findViewById(R.id.ctv_ivScreenshot);
                        animator.scaleViewNoListener(screenshotImage, 1.17f, 1f, 300);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            screenshotImage.animate().z(5f).setDuration(300).start();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            screenshotPager.setScrollDurationFactor(3d);
            pagerIndicator.setItemsCount(screenshotUrls.size());
            pagerIndicator.setViewPager(screenshotPager);
            screenshotPager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    if (screenshotAdapter == null) {
                        return;
                    }

                    final View view = screenshotAdapter.getCurrentView();
                    if (view != null)
                    {
                        final View screenshotImage = view.findViewById(R.id.ctv_ivScreenshot);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            screenshotImage.animate().z(hasFocus? 10f: 5f).setDuration(300).start();
                        }
                        if (hasFocus) {
                            animator.scaleViewNoListener(screenshotImage, 1f, 1.17f, 300);
                            // Side views are read under keys 0 and 1, one on each side of the
                            // current page. Gain and loss move them by opposite amounts, so their
                            // positions return to where they started.
                            final Map<Integer, View> sideViews = screenshotPager.getSideViews();
                            final View first = sideViews.get(0);
                            final View third = sideViews.get(1);
                            if (!initialFocus) {
                                first.animate().xBy(-100).setDuration(300).start();
                                third.animate().xBy(100).setDuration(300).start();
                            }
                            initialFocus = false;
                        } else {
                            animator.scaleViewNoListener(screenshotImage, 1.17f, 1f, 300);
                            final Map<Integer, View> sideViews = screenshotPager.getSideViews();
                            final View first = sideViews.get(0);
                            final View third = sideViews.get(1);
                            first.animate().xBy(100).setDuration(300).start();
                            third.animate().xBy(-100).setDuration(300).start();
                        }
                    } else
                    {
                        retryFocusChange(v, hasFocus);
                    }
                }

                private void retryFocusChange(final View v, final boolean hasFocus) {
                    // Each retry creates a new Handler on the calling thread, separate from the
                    // fragment's handler, so cancelShake and onPause do not cancel it.
                    new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      onFocusChange(v, hasFocus);
                                                  }
                                              }
                            , 100L);
                }
            });
        } else {
            // With no screenshots the indicator shows nothing and the pager is made non-focusable,
            // so D-pad navigation skips it.
            pagerIndicator.setItemsCount(0);
            screenshotPager.setFocusable(false);
        }
    }

    private void bindAppInfo(AdsResponse.Ad ad) {
        titleView.setText(ellipsize(titleView, ad.getTitle()));

        // Adds one "1" per whole rating point, then one "2" if there is a fractional part. For
        // example, 3.5 gives "1112", 4.0 gives "1111" and 0 gives an empty string.
        final int rating = (int) ad.getRating();
        String srating = "";
        for (int j=0; j < rating; j++) {
            srating += "1";
        }
        if (ad.getRating() != rating) {
            srating += "2";
        }
        starsView.setText(srating);

        // For example, a reviews value of 120 is shown as "120 Ratings".
        reviewsView.setText(String.format("%s%s", ad.getReviews(), " Ratings")); // TODO hardcoded word

        priceView.setText(ad.getPrice());

        descriptionView.setText(ad.getDescription());

        installButton.setActionButtonWithoutMoving(ad.getActionButton());

        imageLoader.displayImageDefault(ad.getBackgroundUrl(), appIconView);
        
        tracker.handleAdClick(ad);
    }

    /**
     * Only titles that measure over 800 are shortened, in the units returned by TextMeasurer.
     * Whole words are added while the text so far plus the next word stays under 800; the loop
     * stops at the first word that crosses the limit. For example, if three words measure 750 and
     * four measure 820, the result is the first three words plus "...". The "..." is added after
     * measuring, so the result can slightly exceed 800. If the first word alone is too wide, the
     * result is just "...".
     */
    private String ellipsize(TextView textView, String title) {
        if (TextMeasurer.measure(title, textView.getPaint()) > 800) {
            String[] words = title.split(" ");
            int lengthCounter = 0;
            String shrinkTitle = "";
            for (int i=0; i<words.length && lengthCounter < 800; i++) {
                final String word = words[i];
                final String testTitle = shrinkTitle + word;
                lengthCounter = TextMeasurer.measure(testTitle, textView.getPaint());
                if (lengthCounter < 800) {
                    shrinkTitle += word +" ";
                }
            }
            title = shrinkTitle.trim() + "...";
        }
        return title;
    }

    private void setupInstallButton(AdsResponse.Ad ad) {
        // clickListener is read once, here, so setClickListener has to be called before the view
        // is created for the button to get it.
        installButton.setOnClickListener(clickListener);
        installButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean focused) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A focused button rises to z 4 and drops back to 1 when focus leaves. The
                    // scale change below runs on every API level.
                    view.animate().z(focused? 4: 1).setDuration(300L).start();
                }
                if (focused) {
                    animator.scaleViewNoListener(view, 1f, 1.2f, 300);
                } else {
                    animator.scaleViewNoListener(view, 1.2f, 1f, 300);
                }
            }
        });

        // The activity is captured once, so the shake does not call getActivity on each run.
        final Activity activity = getActivity();
        // Reposts itself after each shake, so it repeats every 5 seconds until cancelShake
        // removes it.
        shakeRunnable = new Runnable() {
            @Override
            public void run() {
                shakeInstallButton(activity);
                scheduleShake();
            }
        };

    }

    private void setupCloseButton(View view) {
        closeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    animator.scaleViewNoListener(view, 1f, 1.2f, 300);
                } else {
                    animator.scaleViewNoListener(view, 1.2f, 1f, 300);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the activity at once. The countdown is then cancelled by the base
                // onStop.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with cancelShake in onPause and in suspendFocus.
        scheduleShake();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelShake();
    }

    private void scheduleShake() {
        // Posts a single delayed run. Because the runnable reposts itself after each shake, every
        // call starts one chain of shakes repeating every 5 seconds.
        handler.postDelayed(shakeRunnable, 5000L);
    }

    private void cancelShake() {
        // removeCallbacks drops every pending copy, including duplicates from repeated
        // scheduleShake calls.
        handler.removeCallbacks(shakeRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (screenshotPager != null) {
            screenshotPager.setOnFocusChangeListener(null);
            screenshotPager = null;
            pagerIndicator = null;
            screenshotAdapter = null;
            appIconView = null;
            titleView = null;
            starsView = null;
            reviewsView = null;
            priceView = null;
            descriptionView = null;
            installButton = null;
            logoView = null;
            closeButton = null;
        }
    }

    private void shakeInstallButton(Activity activity) {
        // Skips the shake while the install button holds focus, and after onDestroyView has
        // cleared the reference.
        if (installButton != null && !installButton.hasFocus()) {
            final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.color_tv_shake);
            installButton.startAnimation(anim);
        }
    }

    @Override
    public void suspendFocus() {
        cancelShake();
        disableFocus();
    }

    private void disableFocus() {
        screenshotPager.setFocusable(false);
        closeButton.setFocusable(false);
        installButton.setFocusable(false);
    }

    @Override
    public void resumeFocus() {
        enableFocus();
        scheduleShake();
    }

    private void enableFocus() {
        screenshotPager.setFocusable(true);
        closeButton.setFocusable(true);
        installButton.setFocusable(true);
        installButton.requestFocus();
    }
}
