/*
 * Tile whose focused state is shown through view selection. It records each text view's color pair
 * once, then toggles the play button, mask and hide/show views and animates text colors between
 * the recorded pairs. Theme, typeface, tint and model binding do nothing.
 */
package app.ads;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvozo.android.model.BaseResponse;

import java.util.HashMap;

public class ToggleTileViewHolder extends TileViewHolder {

    private final HashMap<TextView, int[]> colorPairs = new HashMap<>();

    public ToggleTileViewHolder(View itemView) {
        super(itemView);
        // Each entry is read as two colors, index 0 for the shown-overlay state and index 1 for
        // the hidden-overlay state.
        colorPairs.putAll(ViewUtils.collectTextColors((ViewGroup) itemView, colorPairs));

        makeClickable(itemView);
        // Selecting then unselecting the whole hierarchy leaves every view unselected.
        ViewUtils.setSelectedRecursive((ViewGroup) this.itemView, true);
        ViewUtils.setSelectedRecursive((ViewGroup) this.itemView, false);
    }

    @Override
    public void recycle() {
        super.recycle();
        // The map is filled only in the constructor, so after recycle hideOverlay and showOverlay
        // animate no text colors.
        colorPairs.clear();
    }

    private void makeClickable(View itemView) {
        itemView.setClickable(true);
        itemView.setFocusable(true);
        ViewGroup group = (ViewGroup) itemView;
        group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void hideOverlay() {
        ViewUtils.setVisibilitySafe(playButtonView, View.GONE);
        ViewUtils.setVisibilitySafe(blackMaskView, View.GONE);
        ViewUtils.setVisibilitySafe(hideView, View.GONE);
        ViewUtils.setVisibilitySafe(showView, View.VISIBLE);

        // Selection comes first, then each text view animates from color 0 to color 1. showOverlay
        // runs the reverse.
        ViewUtils.setSelectedRecursive((ViewGroup) this.itemView, true);
        for (TextView view : colorPairs.keySet()) {
            int[] colors = colorPairs.get(view);
            animator.animateTextColor(colors[0], colors[1], view);
        }
    }

    @Override
    public void showOverlay() {
        videoPreview.cancelScheduledPlay();
        ViewUtils.setVisibilitySafe(playButtonView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(blackMaskView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(hideView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(showView, View.GONE);

        ViewUtils.setSelectedRecursive((ViewGroup) this.itemView, false);
        for (TextView view : colorPairs.keySet()) {
            int[] colors = colorPairs.get(view);
            animator.animateTextColor(colors[1], colors[0], view);
        }
    }

    @Override
    protected ColorStateList genreTextColors() {
        return genreTextView.getTextColors();
    }

    @Override
    public void bindModel(BaseResponse model) {
    }

    @Override
    protected void applyTheme() {
    }

    @Override
    protected void tintDrawable(Drawable drawable) {
    }

    @Override
    protected void applyTypeface() {
    }
}
