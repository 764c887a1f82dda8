/*
 * Static helpers for ad text, contact input checks, layout scaling and device capability.
 * scaleForDesignWidth reads the static designWidth that setDesignWidth stores. Until a width other
 * than 0 or 1920 is set, it returns values unchanged.
 */
package app.ads;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.valvozo.android.model.AdsResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    /**
     * A visible currency with a non-null amount other than the text "0" comes first, then the
     * action button's non-empty text, then the default. Amount "50" of type "coins" gives "Get 50
     * coins!".
     */
    public static String getCallToActionText(final AdsResponse.Ad offer) {
        if (offer.isCurrencyVisible() && offer.getCurrencyAmount() != null &&
                !offer.getCurrencyAmount().equals("0")) {
            return String.format("Get %s %s!", offer.getCurrencyAmount(), offer.getCurrencyType());
        }
        if (offer.getActionButton() != null && !TextUtils.isEmpty(offer.getActionButton().getText())) {
            return offer.getActionButton().getText();
        }
        return "Download now!";
    }

    /**
     * Returns the first account name matching Android's email pattern. It returns null when no
     * name matches or GET_ACCOUNTS is not granted.
     */
    public static String findAccountEmail(final Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            for (final Account account : AccountManager.get(context).getAccounts()) {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        }
        return null;
    }

    public static boolean isValidEmail(final String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static String normalizePhoneNumber(final String input) {
        // Keeps only digits and plus signs: "+1 (234) 567-89" becomes "+123456789".
        return input.replaceAll("[^\\d+]", "");
    }

    public static String formatSdkVersion(final String version) {
        return "Sdk: " + version;
    }


    private static int designWidth;

    public static void setDesignWidth(final int width) {
        designWidth = width;
    }

    /**
     * Scales linearly against a 1920-wide reference. With designWidth 960, a dimension of 60
     * becomes (int) (60 * 0.5) = 30, and fractions are truncated rather than rounded.
     */
    public static int scaleForDesignWidth(final int dimension) {
        if (designWidth == 0 || designWidth == 1920) {
            return dimension;
        } else {
            return (int) (dimension * (designWidth / 1920f));
        }
    }

    public static boolean isFireTv() {
        return Build.MODEL.startsWith("AFT");
    }

    public static boolean supportsGlEs2(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in its lower
        // 16, so any version at or above 2.0 passes.
        return info.reqGlEsVersion >= 0x20000;
    }
}
