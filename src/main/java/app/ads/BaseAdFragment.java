/*
 * Base class for full-screen ad fragments. It holds the current ad and runs an auto-close
 * countdown that finishes the host activity when it runs out. applyAd copies three things from a
 * response: the close duration (converted from seconds to milliseconds), whether the timer is
 * visible, and the ad. Once a subclass has its views, it calls setCloseTimerLayout and then
 * startCountdown. The ad is saved as a string under "ad" and parsed back as JSON in onCreate,
 * after injection. While focusPending is set, startCountdown calls the subclass's suspendFocus
 * instead of starting the timer. onStop and hideCloseTimer cancel a running timer.
 */
package app.ads;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;

import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.ui.views.CountdownTimerLayout;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdFragment extends Fragment {

	/**
	 * Package-private so that BaseAdFragment_MembersInjector, in the same package, can assign it
	 * directly.
	 */
	AnimationHelper animator;

	protected CountdownTimer sharedTimer;
	protected View.OnClickListener clickListener;
	private CountdownTimerLayout closeTimerLayout;
	/**
	 * Zero means no auto-close, because startCountdown starts nothing unless this is positive.
	 */
	private int countdownMillis;
	private CountDownTimer countDownTimer;
	protected AdsResponse.Ad ad;
	protected boolean focusPending;
	private boolean timerVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.valvozo.android.SdkGraph.Holder.get().injectBaseAdFragment(this);

		if (savedInstanceState != null) {
			restoreAd(savedInstanceState);
		}
	}

	/**
	 * A JSONException is only logged, so ad keeps its previous value. This relies on the string
	 * written by onSaveInstanceState being JSON that the AdsResponse.Ad constructor accepts.
	 */
	private void restoreAd(Bundle savedInstanceState) {
		try {
			final JSONObject json = new JSONObject(savedInstanceState.getString("ad"));
			ad = new AdsResponse.Ad(json);
		} catch (JSONException e) {
			SdkLog.logException(e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ad", ad.toString());
	}

	@Override
	public void onStop() {
		super.onStop();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public void setListener(CountdownTimer sharedTimer) {
		this.sharedTimer = sharedTimer;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	protected void setCloseTimerLayout(CountdownTimerLayout closeTimerLayout) {
		this.closeTimerLayout = closeTimerLayout;
	}

	/**
	 * A pending focus request uses up this call: it suspends focus, clears the flag and starts no
	 * timer. Otherwise a duration of 5 seconds (5000 ms) starts a timer that ticks about 100 times
	 * at 50 ms. The layout is shown first, but only if the response marked the timer visible and a
	 * layout was set.
	 */
	protected void startCountdown() {
		if (focusPending) {
			suspendFocus();
			focusPending = false;
		} else {
			if (countdownMillis > 0) {
				if (timerVisible && closeTimerLayout != null) {
					closeTimerLayout.setTotalMillis(countdownMillis);
					closeTimerLayout.setVisibility(View.VISIBLE);
				}
				countDownTimer = createCountdown(countdownMillis);
				countDownTimer.start();
			}
		}
	}

	@NonNull
	private CountDownTimer createCountdown(int millisInFuture) {
		// Each 50 ms tick passes the remaining milliseconds to the layout as progress, measured
		// against the total given to setTotalMillis. onFinish closes the whole activity, not just
		// this fragment.
		return new CountDownTimer(millisInFuture, 50) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (timerVisible && closeTimerLayout != null) {
						closeTimerLayout.setProgress((int) millisUntilFinished);
					}
				}

				@Override
				public void onFinish() {
					getActivity().finish();
				}
			};
	}

	/**
	 * Cancelling prevents the activity from being finished. countDownTimer is not cleared, so a
	 * later startCountdown replaces it with a new timer.
	 */
	public void hideCloseTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (closeTimerLayout != null) {
			closeTimerLayout.setVisibility(View.GONE);
		}
	}

	public void applyAd(AdsResponse adsResponse) {
		final int duration = adsResponse.getAutoCloseDuration();
		// For example, a duration of 10 becomes 10000 ms, narrowed to int for the countdown.
		countdownMillis = (int) TimeUnit.SECONDS.toMillis(duration);
		timerVisible = adsResponse.isAutoCloseVisible();
		ad = adsResponse.getAd();
	}

	public void setFocusPending(boolean pending) {
		focusPending = pending;
	}

	public abstract void suspendFocus();

	public abstract void resumeFocus();
}
