package com.valvozo.android.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.valvozo.android.model.ActionButton;

/**
 * Shows an ad's action button: its text and colours, and for setActionButton also its position.
 * Clicks and focus are handled by whoever holds the view.
 */
public class ActionButtonView extends Button {

    private ActionButton actionButton;

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Positions are in pixels from the parent's top left corner. */
    public void setActionButton(ActionButton actionButton) {
        setActionButtonWithoutMoving(actionButton);
        setX(actionButton.getXPosition());
        setY(actionButton.getYPosition());
    }

    /** Without a button the view keeps what the layout gave it. */
    public void setActionButtonWithoutMoving(ActionButton actionButton) {
        this.actionButton = actionButton;
        if (actionButton == null) {
            return;
        }
        setText(actionButton.getText());
        setTextColor(actionButton.getTextColor());
        // A focused button gets a border in its text colour.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, createBackground(actionButton, true));
        background.addState(new int[]{}, createBackground(actionButton, false));
        setBackground(background);
    }

    private Drawable createBackground(ActionButton actionButton, boolean focused) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(actionButton.getBackgroundColor());
        drawable.setCornerRadius(4 * density);
        if (focused) {
            drawable.setStroke((int) (3 * density), actionButton.getTextColor());
        }
        return drawable;
    }

    public void reset() {
        actionButton = null;
        setText("");
    }

    public boolean hasButtons() {
        return actionButton != null;
    }
}
