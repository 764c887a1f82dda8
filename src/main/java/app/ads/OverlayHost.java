/*
 * Shows and removes one progress overlay fragment over an Activity's window, tracking it in a
 * static field shared by all activities. Each show first removes any tracked overlay, so at most
 * one is tracked at a time.
 */
package app.ads;

import android.app.Activity;
import android.app.FragmentTransaction;

public class OverlayHost {
    private static ProgressFragment overlayFragment;

    public static void showOverlay(final Activity activity) {
        dismissOverlay(activity);
        // The decor view gets the fixed id 99 so the transaction has a container id to add the
        // fragment into.
        activity.getWindow().getDecorView().setId(99);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        overlayFragment = ProgressFragment.newInstance(true);
        transaction.add(99, overlayFragment);
        transaction.commit();
    }

    public static void showTransparentOverlay(final Activity activity) {
        dismissOverlay(activity);
        activity.getWindow().getDecorView().setId(99);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        overlayFragment = ProgressFragment.newInstance(false);
        transaction.add(99, overlayFragment);
        transaction.commit();
    }

    public static void dismissOverlay(Activity activity) {
        removeOverlay(activity, null);
    }

    public static void removeOverlay(final Activity activity, final ProgressFragment.DismissListener listener) {
        // With no tracked overlay, the listener is called immediately; otherwise it is handed to
        // the fragment before removal.
        if (overlayFragment != null) {
            overlayFragment.setDismissListener(listener);
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.remove(overlayFragment);
            // commitAllowingStateLoss lets removal go ahead after the Activity has saved its
            // state, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
            overlayFragment = null;
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public static boolean isOverlayShown() {
        return overlayFragment != null;
    }
}
