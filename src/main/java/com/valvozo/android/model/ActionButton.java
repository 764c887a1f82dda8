/*
 * Wraps the JSON of one ad's call-to-action button and reads its action type, colours, label and
 * position from it on each call, with nothing cached. The type checks compare "actionType" with
 * fixed strings. Colours fall back to fixed defaults when a channel is missing, and the setters
 * write positions back into the same JSONObject.
 */
package com.valvozo.android.model;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.SdkLog;
import app.ads.ValidationUtils;

public class ActionButton {

    /**
     * Held by reference when passed in, so setXPosition and setYPosition also change the caller's
     * object.
     */
    private JSONObject json;

    public ActionButton() {
        this.json = new JSONObject();
    }

    public ActionButton(JSONObject json) {
        this.json = json;
    }

    public boolean isEmail() {
        // A missing "actionType" makes getString throw, and the catch leaves result false, so a
        // button without a type is none of the four kinds.
        boolean result = false;
        try {
            result = json.getString("actionType").equals("CLICK_TO_EMAIL");
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    public boolean isSms() {
        boolean result = false;
        try {
            result = json.getString("actionType").equals("CLICK_TO_SMS");
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    public boolean isCall() {
        boolean result = false;
        try {
            result = json.getString("actionType").equals("CLICK_TO_CALL");
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    public boolean isAppStore() {
        boolean result = false;
        try {
            result = json.getString("actionType").equals("CLICK_TO_APPSTORE");
        } catch (JSONException e) {
            // ignore
        }
        return result;
    }

    public int getBackgroundColor() {
        try {
            // All three channels must be present as ints; if any one is missing, getInt throws and
            // the fixed default colour below is returned instead.
            return Color.rgb(
                    json.getInt("backgroundRed"),
                    json.getInt("backgroundGreen"),
                    json.getInt("backgroundBlue")
            );
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
        return Color.parseColor("#40ad39");
    }

    public int getTextColor() {
        try {
            return Color.rgb(
                    json.getInt("textRed"),
                    json.getInt("textGreen"),
                    json.getInt("textBlue")
            );
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
        return Color.parseColor("#FFFFFF");
    }

    public String getText() {
        // A missing "text" gives an empty label rather than null.
        return json.optString("text", "");
    }

    public int getXPosition() {
        // A missing position reads as 0 before scaling. The setters store the raw value, but this
        // getter passes it through ValidationUtils.scaleForDesignWidth, so the value read back may
        // differ from the one set.
        return ValidationUtils.scaleForDesignWidth(json.optInt("xPosition", 0));
    }

    public int getYPosition() {
        return ValidationUtils.scaleForDesignWidth(json.optInt("yPosition", 0));
    }

    public void setXPosition(int xPosition) {
        try {
            json.put("xPosition", xPosition);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    public void setYPosition(int yPosition) {
        try {
            json.put("yPosition", yPosition);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

}
