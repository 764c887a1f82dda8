/*
 * Checks a fetched ad response for one placement and reports each problem to the controller's fail
 * under this callback's key. A response passes with no failure only if it is an AdsResponse with a
 * known item type, has at least one item left after installed apps are filtered out, and AdFilter
 * accepts its items.
 */
package app.ads;

import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.listener.ColorTvAdListener;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.ItemType;

class AdLoadCallback extends AdLoadController<ColorTvAdListener>.ResponseCallback {
    final AdControllerImpl controller;

    AdLoadCallback(AdControllerImpl controller, String placementId) {
        // ResponseCallback is an inner class of AdLoadController, so its constructor needs the
        // controller as its enclosing instance; the qualified super call supplies it.
        controller.super(placementId);
        this.controller = controller;
    }

    @Override
    protected void validateModel(BaseResponse response) {
        if (response instanceof AdsResponse) {
            AdsResponse adResponse = (AdsResponse) response;
            ItemType itemType = adResponse.getItemType();
            if (itemType == null) {
                // Returning here gives a null item type a single failure and no further checks.
                this.controller.fail(this.key, ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Unknown ad type: " + adResponse.getType());
                return;
            }
            if (itemType.equals(ItemType.DISCOVERY_CENTER) || itemType.equals(ItemType.INTERSTITIAL)) {
                // Filtering runs before the empty check, so a response whose items all belong to
                // installed apps fails as NO_ADS.
                AdFilter.removeInstalledApps(this.controller.context, this.controller.sessionManager, adResponse);
            }
            if (adResponse.getItems().size() == 0) {
                this.controller.fail(this.key, ColorTvError.ErrorCode.NO_ADS, "No ads avaliable");
            } else if (!AdFilter.isValidItem(adResponse)) {
                this.controller.fail(this.key, ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Ad response isn't correct");
            }
        } else {
            this.controller.fail(this.key, ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Recommendations loaded instead of Ad");
        }
    }
}
