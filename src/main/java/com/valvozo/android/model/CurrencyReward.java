/*
 * Reads a currency reward's amount, type and placement from JSON at construction. All three keys
 * are required: if any is missing or of the wrong type, the JSONException is rethrown unchecked.
 */
package com.valvozo.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyReward {

    private int amount;
    private String type;
    private String placement;

    public CurrencyReward(JSONObject json) {
        try {
            this.amount = json.getInt("currencyAmount");
            this.type = json.getString("currencyType");
            this.placement = json.getString("placement");
        } catch (JSONException e) {
            throw BaseResponse.sneakyThrow(e);
        }
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getPlacement() {
        return placement;
    }

}
