/*
 * Serves as the response for an unknown or missing top-level type, reading the base fields plus an
 * error code and message. The empty array key usually leaves getItems null, and getMoreUrl always
 * returns "".
 */
package com.valvozo.android.model;

import org.json.JSONObject;

public class ErrorResponse extends BaseResponse {

    protected String errorMessage;
    private int errorCode;

    public ErrorResponse(JSONObject json) {
        super(json, "");
        parseFields(json);
    }

    @Override
    public String getMoreUrl() {
        return "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    protected void parseFields(JSONObject json) {
        super.parseFields(json);
        // optInt gives 0 for a missing code.
        errorCode = json.optInt("errorCode");
        errorMessage = json.optString("errorMessage");
    }

}
