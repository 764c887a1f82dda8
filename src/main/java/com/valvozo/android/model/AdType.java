/*
 * Lists the kinds of content item and maps a lowercase type string to one of them, e.g. "sms" to
 * SMS.
 */
package com.valvozo.android.model;

import java.util.Locale;

public enum AdType {

    RECOMMENDATION,
    APPSTORE,
    CONTENT,
    CALL,
    EMAIL,
    SMS;

    public static AdType fromName(String name) {
        AdType result = null;
        for (AdType adType : values()) {
            // This is an exact match against the lowercased constant name, so "SMS", null or an
            // unknown name all yield null.
            if (adType.name().toLowerCase(Locale.US).equals(name)) {
                result = adType;
                break;
            }
        }
        return result;
    }

}
