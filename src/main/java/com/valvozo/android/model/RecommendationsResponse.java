/*
 * Parses a recommendation response whose items sit under "recommendations" and an optional
 * featured item from "featuredContent". On top of the base fields it adds format, auto-play, audio
 * preview and favourite-button colours. The base parseFields calls the overridden parseColors,
 * which reads the favourite-button colours from the same JSON. The nested Video reads its own
 * fields at construction and matches JSON entries by their numeric "videoId".
 */
package com.valvozo.android.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationsResponse extends BaseResponse {

    private String moreContentUrl;
    private String format;
    private ColorScheme favoriteBackgroundColor;
    private ColorScheme favoriteTextColor;
    private int autoPlayDuration;
    private boolean autoPlayEnabled;
    private boolean audioPreviewEnabled = true;
    private String recommendationsFor;

    public RecommendationsResponse(String json) {
        super(json, "recommendations");
        // Parsing runs here, not in the base constructor, because this class's field initialisers
        // run only after super returns; a parse done earlier would have its audioPreviewEnabled
        // value reset to true.
        parseFields(this.json);
    }

    public RecommendationsResponse(JSONObject json) {
        super(json, "recommendations");
        parseFields(json);
    }

    @Override
    public String getMoreUrl() {
        return moreContentUrl;
    }

    public Format getFormat() {
        // The format defaults to "normal". Any value other than normal or simple, e.g. "grid",
        // makes valueOf throw IllegalArgumentException.
        return Format.valueOf(format.toUpperCase(Locale.US));
    }

    public ColorScheme getFavoriteBackgroundColor() {
        return favoriteBackgroundColor;
    }

    public ColorScheme getFavoriteTextColor() {
        return favoriteTextColor;
    }

    public int getAutoPlayDuration() {
        return autoPlayDuration;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public String getRecommendationsFor() {
        return recommendationsFor;
    }

    public boolean isAudioPreviewEnabled() {
        return audioPreviewEnabled;
    }

    @Override
    protected void parseFields(JSONObject json) {
        super.parseFields(json);
        // A missing key makes getMoreUrl return "", whereas AdsResponse returns null in that case.
        moreContentUrl = json.optString("moreConentUrl");
        format = json.optString("format", Format.NORMAL.toString().toLowerCase());
        autoPlayDuration = json.optInt("autoPlayDuration");
        autoPlayEnabled = json.optBoolean("autoPlayEnabled");
        recommendationsFor = json.optString("recommendationsFor");
        // optBoolean gives false for a missing key, and that replaces the field's initial true.
        audioPreviewEnabled = json.optBoolean("audioPreviewEnabled");
        JSONObject featuredContent = json.optJSONObject("featuredContent");
        // The featured item goes through createItem, so its own "type" picks Video or Ad.
        if (featuredContent != null) {
            super.parseFeaturedItem(featuredContent);
        }
    }

    @Override
    protected void parseColors() {
        super.parseColors();
        JSONObject favoriteButton = json.optJSONObject("favoriteButton");
        // Without a "favoriteButton" object both favourite schemes stay null, while the main
        // colour schemes are never null.
        if (favoriteButton != null) {
            favoriteBackgroundColor = new ColorScheme(favoriteButton.optJSONObject("backgroundColor"));
            favoriteTextColor = new ColorScheme(favoriteButton.optJSONObject("textColor"));
        }
    }

    public enum Format {
        NORMAL,
        SIMPLE
    }

    /**
     * Holds one recommended video. It parses the shared fields and then its own at construction,
     * so the getters reflect the JSON as it was at that time.
     */
    public static class Video extends ContentItem {

        private int videoId;
        private String partnerVideoId;
        private int views;
        private String partnerId;
        private int durationInMinutes;
        private int durationInSeconds;
        private String url;
        private String thumbnailUrl;
        private String previewUrl;
        private String logoUrl;
        private String favoriteUrl;
        private double publishTimestampMillis;
        private Map<String, String> clickParams;

        public Video(JSONObject json) {
            super(json);
            parseVideoFields(json);
        }

        public String getPartnerVideoId() {
            return partnerVideoId;
        }

        public int getViews() {
            return views;
        }

        public int getDurationInSeconds() {
            // Seconds take precedence. Only when they are 0 or missing are minutes converted, e.g.
            // 0 s and 3 min give 180.
            if (durationInSeconds != 0) {
                return durationInSeconds;
            } else {
                return durationInMinutes * 60;
            }
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getFavoriteUrl() {
            return favoriteUrl;
        }

        public Map<String, String> getClickParams() {
            return clickParams;
        }

        private void parseVideoFields(JSONObject json) {
            try {
                super.parseItemFields();
                videoId = json.optInt("videoId");
                partnerVideoId = json.optString("partnerVideoId");
                // -1 marks a missing view count.
                views = json.optInt("views", -1);
                partnerId = json.optString("partnerId");
                durationInMinutes = json.optInt("durationInMinutes");
                durationInSeconds = json.optInt("durationInSeconds");
                url = json.optString("url");
                thumbnailUrl = json.optString("thumbnailUrl");
                previewUrl = json.optString("previewUrl");
                logoUrl = json.optString("logoUrl");
                favoriteUrl = json.optString("favoriteUrl");
                publishTimestampMillis = json.optDouble("publishTimestampMillis");
                clickParams = new HashMap<String, String>();
                // this.json is the same object as the json argument, stored by the ContentItem
                // constructor. The local clickParams below shadows the field, so the field is
                // written as this.clickParams.
                JSONObject clickData = this.json.optJSONObject("clickData");
                if (clickData != null) {
                    JSONObject clickParams = clickData.optJSONObject("clickParams");
                    // The map is always non-null, and stays empty when clickData or its
                    // clickParams object is absent.
                    if (clickParams != null && clickParams.length() > 0) {
                        for (Iterator<String> it = clickParams.keys(); it.hasNext();) {
                            String name = it.next();
                            String value = clickParams.getString(name);
                            this.clickParams.put(name, value);
                        }
                    }
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public boolean matches(JSONObject item) {
            try {
                // Matching compares ints. A JSON entry without "videoId" makes getInt throw, and
                // that is rethrown unchecked; a video parsed without a videoId holds 0.
                return videoId == item.getInt("videoId");
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

    }

}
