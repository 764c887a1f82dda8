/*
 * Parses an ad response whose items sit under the "ads" key and an optional featured ad from
 * "featuredAd". On top of the base fields it adds skip, auto-close and more-ads settings. Each
 * constructor runs parseFields after the base constructor has stored the JSON, and the base parse
 * builds every item through createItem. The nested Ad copies its fields out of its JSON at
 * construction and writes VAST responses back into it, so getJson and toString reflect that
 * change.
 */
package com.valvozo.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsResponse extends BaseResponse {

    private String moreAdsUrl;
    private int secondsToSkip;
    private int autoCloseDuration;
    private boolean autoCloseVisible;

    public AdsResponse(JSONObject json) {
        super(json, "ads");
        parseFields(this.json);
    }

    public AdsResponse(String json) {
        // From the base constructor, null or empty text throws IllegalStateException, and
        // malformed text throws a JSONException that passes through unchecked.
        super(json, "ads");
        parseFields(this.json);
    }

    public AdsResponse.Ad getAd() {
        // Only a response with exactly one item is accepted; no array, zero items, or two or more
        // items all throw.
        if (items == null || items.size() > 1 || items.isEmpty()) {
            throw new IllegalStateException("Response contains wrong number of items");
        }
        // An item whose "type" was "recommendation" was built as a Video and fails this check.
        if (!(items.get(0) instanceof AdsResponse.Ad)) {
            throw new IllegalStateException("Item isn't an ad");
        }
        return (AdsResponse.Ad) items.get(0);
    }

    public int getSecondsToSkip() {
        return secondsToSkip;
    }

    public int getAutoCloseDuration() {
        return autoCloseDuration;
    }

    public boolean isAutoCloseVisible() {
        return autoCloseVisible;
    }

    @Override
    public String getMoreUrl() {
        return moreAdsUrl;
    }

    public void setFeaturedAd(AdsResponse.Ad ad) {
        try {
            // The JSON is updated first, so if put throws, setFeaturedItem is never reached and
            // the featured item stays unchanged.
            json.put("featuredAd", ad.getJson());
            super.setFeaturedItem(ad);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void parseFields(JSONObject json) {
        super.parseFields(json);
        // The null fallback means a missing "moreAdsUrl" makes getMoreUrl return null, not the
        // empty string that the other missing strings give.
        moreAdsUrl = json.optString("moreAdsUrl", null);
        secondsToSkip = json.optInt("secondsToSkip", 0);
        autoCloseDuration = json.optInt("autoCloseDuration", 0);
        autoCloseVisible = json.optBoolean("autoCloseVisible", false);
        // The featured ad is built through createItem, so its own "type" decides whether it
        // becomes an Ad or a Video.
        JSONObject featuredAd = json.optJSONObject("featuredAd");
        if (featuredAd != null) {
            super.parseFeaturedItem(featuredAd);
        }
    }

    /**
     * Holds one ad item. Its fields are copied out of the JSON once, at construction, so later
     * edits made through getJson() are not seen by the getters; only the VAST responses are kept
     * in step, by their setter.
     */
    public static class Ad extends ContentItem {

        private String adId;
        private String advertiserId;
        private String campaignId;
        private String bundleId;
        private String iconUrl;
        private String backgroundUrl;
        private String price;
        private int reviews;
        private String clickUrl;
        private String pollingUrl;
        private String currencyAmount;
        private String currencyType;
        private String markupUrl;
        private String clickFallback;
        private boolean currencyVisible;
        /**
         * Neither list is null after parsing; an absent array gives an empty list.
         */
        private List<String> screenshotUrls;
        private List<String> vastResponses;

        public Ad(JSONObject json) {
            super(json);
            parseItemFields();
        }

        public String getAdvertiserId() {
            return advertiserId;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public String getBundleId() {
            return bundleId;
        }

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getPrice() {
            return price;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getPollingUrl() {
            return pollingUrl;
        }

        public String getCurrencyAmount() {
            return currencyAmount;
        }

        public String getCurrencyType() {
            return currencyType;
        }

        public String getMarkupUrl() {
            return markupUrl;
        }

        public String getClickFallback() {
            return clickFallback;
        }

        public boolean isCurrencyVisible() {
            return currencyVisible;
        }

        public int getReviews() {
            return reviews;
        }

        public List<String> getScreenshotUrls() {
            return screenshotUrls;
        }

        public List<String> getVastResponses() {
            return vastResponses;
        }

        /**
         * Stores the caller's list as given and rebuilds "vast_responses" in the JSON from it; a
         * null list throws NullPointerException in the loop.
         */
        public void setVastResponses(List<String> vastResponses) {
            this.vastResponses = vastResponses;
            putVastResponses();
        }

        private void putVastResponses() {
            try {
                JSONArray jVastResponses = new JSONArray();
                for (String response : vastResponses) {
                    jVastResponses.put(response);
                }
                // If put throws here, the JSONException is dropped, leaving the field updated
                // while the JSON keeps its previous array.
                json.put("vast_responses", jVastResponses);
            } catch (JSONException e) {
                // ignore
            }
        }

        @Override
        protected void parseItemFields() {
            try {
                // The shared ContentItem fields are read first. optString without a fallback
                // yields "" for a missing key, so these strings are empty rather than null.
                super.parseItemFields();
                adId = json.optString("id");
                advertiserId = json.optString("aid");
                campaignId = json.optString("cid");
                bundleId = json.optString("bundle");
                iconUrl = json.optString("iconUrl");
                backgroundUrl = json.optString("backgroundUrl");
                price = json.optString("price");
                // -1 marks a missing review count, which keeps it apart from a real count of 0.
                reviews = json.optInt("reviews", -1);
                clickUrl = json.optString("clickUrl");
                pollingUrl = json.optString("pollingUrl");
                currencyAmount = json.optString("currencyAmount");
                currencyType = json.optString("currencyType");
                markupUrl = json.optString("markupUrl");
                clickFallback = json.optString("clickFallback");
                currencyVisible = json.optBoolean("currencyVisible", false);
                JSONArray jScreenshots = json.optJSONArray("screenshots");
                screenshotUrls = new ArrayList<String>();
                if (jScreenshots != null) {
                    for (int i = 0; i < jScreenshots.length(); i++) {
                        // If an entry cannot be read as a string, getString throws, and the catch
                        // below rethrows that unchecked.
                        screenshotUrls.add(jScreenshots.getString(i));
                    }
                }
                JSONArray jVastResponses = json.optJSONArray("vast_responses");
                vastResponses = new ArrayList<String>();
                if (jVastResponses != null) {
                    for (int i = 0; i < jVastResponses.length(); i++) {
                        vastResponses.add(jVastResponses.getString(i));
                    }
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public boolean matches(JSONObject item) {
            try {
                // Items match by their "id" string. A JSON entry without "id" makes getString
                // throw, and that JSONException escapes unchecked.
                return adId.equals(item.getString("id"));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

    }

}
