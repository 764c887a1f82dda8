/*
 * Prunes an ad response in place before display: it removes app-store ads whose bundle id matches
 * an installed package, and, depending on the item type, drops ads with no type or with no click
 * target, then reports whether anything is left. Every pass walks response.getItems() by index and
 * calls response.removeItem, so each item must be an AdsResponse.Ad or the cast throws.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valvozo.android.SessionManager;
import com.valvozo.android.model.AdType;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;

import java.util.List;

public class AdFilter {
    public static void removeInstalledApps(Context context, SessionManager sessionManager,
                                           AdsResponse response) {
        List<BaseResponse.ContentItem> list = response.getItems();

        // A null or empty item list leaves the response unchanged.
        if (list == null || list.size() == 0)
            return;

        for (int i = 0; i < list.size(); i++) {
            AdsResponse.Ad ad = (AdsResponse.Ad) list.get(i);
            if (isAppInstalled(context, sessionManager, ad)) {
                response.removeItem(ad);
                // Stepping back re-reads index i, where the next item lands after the removal, so
                // two installed ads in a row are both examined.
                i--;
            }
        }
    }

    /**
     * Only APPSTORE ads can count as installed, and a bundle-id match is reported through
     * postAdInfo before returning true. The full installed-package list is fetched again on every
     * call.
     */
    public static boolean isAppInstalled(Context context, SessionManager sessionManager, AdsResponse.Ad ad) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        if (AdType.APPSTORE == ad.getType()) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals(ad.getBundleId())) {
                    sessionManager.postAdInfo(ad, 4);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Item types other than the three listed are valid without any filtering. For the listed ones,
     * the response is pruned as a side effect of the check.
     */
    public static boolean isValidItem(AdsResponse response) {
        boolean isValid = true;
        switch (response.getItemType()) {
            case DISCOVERY_CENTER:
                isValid = isDiscoveryValid(response);
                break;
            case ENGAGEMENT:
                isValid = isEngagementValid(response);
                break;
            case INTERSTITIAL:
                isValid = isInterstitialValid(response);
                break;
            default:
                break;
        }
        return isValid;
    }

    /**
     * Typeless ads are removed first, then ads with no click target; the response is valid when at
     * least one ad survives both passes.
     */
    private static boolean isDiscoveryValid(AdsResponse response) {
        removeItemsWithoutType(response);
        removeEmptyItems(response);

        return response.getItems().size() != 0;
    }

    private static void removeItemsWithoutType(AdsResponse response) {
        List<BaseResponse.ContentItem> list = response.getItems();
        for (int i = 0; i < list.size(); i++) {
            AdsResponse.Ad ad = (AdsResponse.Ad) list.get(i);

            if (ad.getType() == null) {
                response.removeItem(ad);
                i--;
            }
        }
    }

    private static void removeEmptyItems(AdsResponse response) {
        List<BaseResponse.ContentItem> list = response.getItems();
        for (int i = 0; i < list.size(); i++) {
            AdsResponse.Ad ad = (AdsResponse.Ad) list.get(i);

            // An ad is kept if any one of click URL, click tracker or click fallback is non-empty.
            if (TextUtils.isEmpty(ad.getClickUrl()) &&
                    TextUtils.isEmpty(ad.getClickTracker()) &&
                    TextUtils.isEmpty(ad.getClickFallback())) {
                response.removeItem(ad);
                i--;
            }
        }
    }

    private static boolean isEngagementValid(AdsResponse response) {
        removeEmptyItems(response);
        return response.getItems().size() > 0;
    }

    private static boolean isInterstitialValid(AdsResponse response) {
        removeEmptyItems(response);
        return response.getItems().size() > 0;
    }
}
