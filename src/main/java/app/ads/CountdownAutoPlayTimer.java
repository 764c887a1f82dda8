/*
 * Runs a countdown that clicks the given view when it runs out, and mirrors its progress on a
 * CountdownTimerLayout child if the view has one. setDurationMillis must come before start or
 * cancel, because it builds the Android CountDownTimer that those calls act on; until then both do
 * nothing.
 */
package app.ads;

import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;

import com.valvozo.android.R;
import com.valvozo.android.ui.views.CountdownTimerLayout;

public class CountdownAutoPlayTimer implements AutoPlayTimer {

    private final View view;
    private CountdownTimerLayout timerLayout;
    private CountDownTimer timer;

    public CountdownAutoPlayTimer(View view) {
        this.view = view;
        // Null when the view lacks this child, which is why every use below checks for null.
        timerLayout = (CountdownTimerLayout) view.findViewById(R.id.ctv_ctlAutoPlayTimer);
    }

    @Override
    public void setDurationMillis(int millis) {
        if (timerLayout != null) {
            timerLayout.setTotalMillis(millis);
        }

        ViewUtils.setVisibilitySafe(timerLayout, View.VISIBLE);
        timer = createTimer(millis);
    }

    @NonNull
    private CountDownTimer createTimer(int millis) {
        // Ticks every 50 ms, so a 5000 ms duration gives about 100 progress updates before
        // onFinish.
        return new CountDownTimer(millis, 50) {

            @Override
            public void onTick(long progress) {
                if (timerLayout != null) {
                    timerLayout.setProgress((int) progress);
                }
            }

            @Override
            public void onFinish() {
                // callOnClick exists only from API 15, so older devices fall back to performClick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    view.callOnClick();
                } else {
                    view.performClick();
                }

                // The timer layout is hidden once the click has fired.
                ViewUtils.setVisibilitySafe(timerLayout, View.INVISIBLE);
            }
        };
    }

    @Override
    public void start() {
        if (timer != null) {
            timer.start();

            if (timerLayout != null) {
                timerLayout.startCountdown();
            }
        }
    }

    @Override
    public void cancel() {
        if (timer != null) {
            timer.cancel();

            if (timerLayout != null) {
                timerLayout.stopCountdown();
            }
        }
    }
}
