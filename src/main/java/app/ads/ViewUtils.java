/*
 * View helpers for UI code. The ...Safe setters skip a null view instead of throwing.
 * setSelectedRecursive and collectTextColors walk every descendant of a ViewGroup depth first. The
 * rest fit text to a view's height and add or remove global layout listeners across Android
 * versions.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class ViewUtils {
    /**
     * State sets for reading a TextView's default and selected text colors; the empty set picks
     * the color with no state applied.
     */
    private static final int[] emptyStateSet = new int[0];
    private static final int[] selectedStateSet = new int[]{android.R.attr.state_selected};

    public static void setTextSafe(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setVisibilitySafe(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTextColorSafe(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void setImageSafe(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void setBitmapSafe(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void setImageResourceSafe(ImageView imageView, int drawable) {
        if (imageView != null) {
            imageView.setImageResource(drawable);
        }
    }

    public static void setBackgroundColorSafe(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setTypefaceSafe(TextView textView, Typeface typeface) {
        if (textView != null) {
            textView.setTypeface(typeface);
        }
    }

    public static int getTextColorForState(TextView textView, int[] stateSet) {
        // The second argument is the color returned when the list has no entry for the state set.
        // A null textView throws NullPointerException.
        return textView.getTextColors().getColorForState(stateSet, 1);
    }

    /**
     * Sets selection on every descendant but not on viewGroup itself; the recursion goes as deep
     * as the view tree.
     */
    public static void setSelectedRecursive(ViewGroup viewGroup, boolean selected) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            child.setSelected(selected);
            if (child instanceof ViewGroup) {
                setSelectedRecursive((ViewGroup) child, selected);
            }
        }

    }

    /**
     * Fills and returns the caller's map, so repeated calls add to it. Each TextView maps to an
     * array holding its default color at index 0 and its selected color at index 1, and a TextView
     * met again is overwritten.
     */
    public static HashMap<TextView, int[]> collectTextColors(ViewGroup viewGroup, HashMap<TextView, int[]> collected) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                collected.put((TextView) child, new int[]{
                        getTextColorForState((TextView) child, emptyStateSet),
                        getTextColorForState((TextView) child, selectedStateSet)});
            }
            // A TextView cannot also be a ViewGroup, so only containers are descended into.
            if (child instanceof ViewGroup) {
                collectTextColors((ViewGroup) child, collected);
            }
        }
        return collected;
    }

    public static void ellipsizeToFit(TextView textView) {
        if (textView != null) {
            // Counts whole lines that fit: a 100-pixel-tall view with 30-pixel lines gets 100 / 30
            // = 3 lines, and the rest of the text ends in an ellipsis. The view must already be
            // laid out, since a height of 0 yields 0 lines.
            int lines = textView.getHeight() / textView.getLineHeight();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(lines);
        }
    }

    public static void removeLayoutListener(View target, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (target != null) {
            // removeOnGlobalLayoutListener exists from API 16; earlier versions only have the
            // older removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                target.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            } else {
                target.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
        }
    }

    /**
     * A null target is skipped. Removal through removeLayoutListener must pass this same listener
     * instance.
     */
    public static void addLayoutListener(View target, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (target != null) {
            target.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }
}
