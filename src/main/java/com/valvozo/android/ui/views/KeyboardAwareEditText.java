package com.valvozo.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

/**
 * Hands focus to the form's submit button when the soft keyboard is done: on the IME's done
 * action, and when Back closes the keyboard.
 */
public class KeyboardAwareEditText extends EditText {

    private Button findOutMoreButton;

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFindOutMoreButton(Button findOutMoreButton) {
        this.findOutMoreButton = findOutMoreButton;
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        if (actionCode == EditorInfo.IME_ACTION_DONE && findOutMoreButton != null) {
            findOutMoreButton.requestFocus();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && findOutMoreButton != null) {
            findOutMoreButton.requestFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
