/*
 * Mobile tile that is clickable and focusable, including in touch mode. Its model binding, theme
 * and typeface hooks do nothing, and its genre colors are read straight from the genre text view.
 */
package app.ads;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.android.model.BaseResponse;

public class ClickableViewHolder extends MobileTileViewHolder {

    public ClickableViewHolder(View itemView) {
        super(itemView);
        makeFocusable(itemView);
    }

    @Override
    protected ColorStateList genreTextColors() {
        return genreTextView.getTextColors();
    }

    /**
     * FOCUS_AFTER_DESCENDANTS lets focusable children take focus before the row itself. The cast
     * throws ClassCastException if the item view is not a ViewGroup.
     */
    private void makeFocusable(View itemView) {
        itemView.setClickable(true);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        ViewGroup group = (ViewGroup) itemView;
        group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void bindModel(BaseResponse model) {
    }

    @Override
    protected void applyTheme() {
    }

    @Override
    protected void applyTypeface() {
    }
}
