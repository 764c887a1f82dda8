/*
 * Holds the parsed form of a server response together with the JSON it came from, and keeps the
 * two in step when items are removed. fromJson picks the subclass from the top-level "type".
 * Subclass constructors then call parseFields, which reads the common fields, the colours and the
 * item array under the key each subclass names, building each item through createItem. ContentItem
 * and ColorScheme are the nested value types these steps produce, and sneakyThrow lets JSON
 * failures leave as unchecked throws.
 */
package com.valvozo.android.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.SdkLog;

public abstract class BaseResponse {

    protected JSONObject json;

    private String type;
    private String validUntil;
    private String placement;
    private ColorScheme backgroundColor;
    private ColorScheme textColor;
    private ContentItem featuredItem;

    /**
     * The key within the main response object bringing the content items.
     */
    private final String arrayKey;

    /**
     * The list of {@link ContentItem}s that this response includes.
     */
    protected List<ContentItem> items;

    public static BaseResponse fromJson(JSONObject json) {
        // optString gives "" for a missing type, which parseItemType maps to null, so a response
        // without a type becomes an ErrorResponse rather than throwing.
        ItemType parsedItemType = parseItemType(json.optString("type"));
        BaseResponse response;
        if (parsedItemType == null) {
            response = new ErrorResponse(json);
        } else if (parsedItemType.equals(ItemType.RECOMMENDATION_CENTER)) {
            response = new RecommendationsResponse(json);
        } else {
            response = new AdsResponse(json);
        }
        return response;
    }

    public BaseResponse(JSONObject json, String arrayKey) {
        // This constructor does no parsing; subclasses call parseFields themselves once their own
        // fields have been initialised.
        this.json = json;
        this.arrayKey = arrayKey;
    }

    public BaseResponse(String json, String arrayKey) {
        try {
            // Null or empty text throws IllegalStateException before any parsing is tried.
            if (TextUtils.isEmpty(json)) {
                throw new IllegalStateException();
            }
            this.json = new JSONObject(json);
            this.arrayKey = arrayKey;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public ItemType getItemType() {
        return parseItemType(type);
    }

    public String getType() {
        return type;
    }

    private static ItemType parseItemType(String item) {
        // Switching on a null String throws NullPointerException. Both callers pass values read
        // with optString, which are non-null. "appwall" and "discovery" map to the same type.
        switch (item) {
            case "video":
                return ItemType.VIDEO;
            case "appwall":
            case "discovery":
                return ItemType.DISCOVERY_CENTER;
            case "recommendation":
                return ItemType.RECOMMENDATION_CENTER;
            case "featured":
                return ItemType.FEATURED;
            case "engagement":
                return ItemType.ENGAGEMENT;
            case "interstitial":
                return ItemType.INTERSTITIAL;
            default:
                return null;
        }
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getPlacement() {
        return placement;
    }

    public List<ContentItem> getItems() {
        return items;
    }

    public ContentItem getFeaturedItem() {
        return featuredItem;
    }

    public ColorScheme getBackgroundColor() {
        return backgroundColor;
    }

    public ColorScheme getTextColor() {
        return textColor;
    }

    protected void setFeaturedItem(ContentItem featuredItem) {
        this.featuredItem = featuredItem;
    }

    protected void parseFeaturedItem(JSONObject json) {
        this.featuredItem = createItem(json);
    }

    protected void parseFields(JSONObject json) {
        // A missing key gives "" for each of these strings.
        this.type = json.optString("type");
        this.validUntil = json.optString("validUntil");
        this.placement = json.optString("placement");
        // parseColors and parseItems can be overridden and read this.json, not the parameter.
        // Every shown caller passes the same object it handed to the base constructor, so the two
        // agree.
        parseColors();
        parseItems();
    }

    protected void parseColors() {
        // ColorScheme accepts null, so a missing colour object still gives a non-null scheme,
        // whose colours are then null.
        this.backgroundColor = new ColorScheme(json.optJSONObject("backgroundColor"));
        this.textColor = new ColorScheme(json.optJSONObject("textColor"));
    }

    protected void parseItems() {
        try {
            JSONArray jsonItems = json.optJSONArray(arrayKey);
            // When the array is absent, items stays null; getItems then returns null, and
            // removeItem throws NullPointerException at items.remove.
            if (jsonItems != null) {
                items = new ArrayList<ContentItem>();
                for (int i = 0; i < jsonItems.length(); i++) {
                    JSONObject jsonItem = jsonItems.getJSONObject(i);
                    ContentItem item = createItem(jsonItem);
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    protected ContentItem createItem(JSONObject json) {
        ContentItem result;
        // A "type" of "recommendation" yields a Video; anything else, including a missing type,
        // yields an Ad.
        if (json.optString("type").equals(AdType.RECOMMENDATION.name().toLowerCase(Locale.US))) {
            result = new RecommendationsResponse.Video(json);
        } else {
            result = new AdsResponse.Ad(json);
        }
        return result;
    }

    public void removeItem(ContentItem item) {
        try {
            // List.remove compares with equals, which none of the shown item classes override, so
            // only this very instance leaves the list. The JSON entries are then matched
            // separately, by id, through matches.
            items.remove(item);
            JSONArray jsonItems = json.optJSONArray(arrayKey);
            if (jsonItems == null) {
                return;
            }
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                if (item.matches(jsonItem)) {
                    // The next entry moves into this index, so it is checked again.
                    jsonItems.remove(i--);
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public abstract String getMoreUrl();

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * Rethrows the given exception unchanged, without declaring it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to the type parameter is erased, so the throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), which tells the
        // compiler that path ends.
        throw (T) throwable;
    }

    /**
     * Holds the fields shared by ads and videos. The constructor only stores the JSON, so each
     * subclass must call parseItemFields; otherwise every getter returns null or 0.
     */
    public static abstract class ContentItem {

        protected JSONObject json;

        private String impressionUrl;
        private ActionButton actionButton;
        private String clickTracker;
        private List<String> genres;
        private String typeName;
        private String title;
        private String description;
        private double rating;

        public ContentItem(JSONObject json) {
            this.json = json;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public String getClickTracker() {
            return clickTracker;
        }

        public ActionButton getActionButton() {
            return actionButton;
        }

        public List<String> getGenres() {
            return genres;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public double getRating() {
            return rating;
        }

        public AdType getType() {
            // The type is resolved on each call; a missing or unknown "type", or one not in
            // lowercase, gives null.
            return AdType.fromName(typeName);
        }

        protected void parseItemFields() {
            try {
                impressionUrl = json.optString("impressionUrl");
                clickTracker = json.optString("clickTracker");
                typeName = json.optString("type");
                title = json.optString("title");
                description = json.optString("description");
                // A missing or non-numeric rating becomes NaN, not 0.
                rating = json.optDouble("rating");
                JSONArray jGenres = json.optJSONArray("genres");
                genres = new ArrayList<String>();
                if (jGenres != null) {
                    for (int i = 0; i < jGenres.length(); i++) {
                        // Only the first four genres are kept: a list of six yields entries 0 to
                        // 3, and the loop still walks the rest without adding them.
                        if (i < 4) {
                            genres.add(jGenres.getString(i));
                        }
                    }
                }
                JSONObject jActionButton = json.optJSONObject("actionButton");
                // actionButton stays null when the item has no button object.
                if (jActionButton != null) {
                    actionButton = new ActionButton(jActionButton);
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        public JSONObject getJson() {
            return json;
        }

        public abstract boolean matches(JSONObject item);

        @Override
        public String toString() {
            return json.toString();
        }

    }

    /**
     * Holds a normal and a selected colour, read from "normal" and "selected" objects of r, g and
     * b ints. Either colour is null when its object is absent or incomplete, and both are null
     * when the whole object is null.
     */
    public static class ColorScheme {

        private Integer normalColor;
        private Integer selectedColor;

        private JSONObject json;

        public ColorScheme(JSONObject json) {
            this.json = json;
            parseColors();
        }

        public Integer getNormalColor() {
            return normalColor;
        }

        public Integer getSelectedColor() {
            return selectedColor;
        }

        private void parseColors() {
            if (json != null) {
                selectedColor = parseColor(json.optJSONObject("selected"));
                normalColor = parseColor(json.optJSONObject("normal"));
            }
        }

        protected Integer parseColor(JSONObject jColor) {
            if (jColor != null) {
                try {
                    // Color.rgb packs the channels with full alpha; e.g. r 255, g 0, b 0 gives
                    // opaque red.
                    return Color.rgb(
                            jColor.getInt("r"),
                            jColor.getInt("g"),
                            jColor.getInt("b")
                    );
                } catch (JSONException e) {
                    // A missing or non-int channel lands here, and that state's colour is left
                    // null instead of failing the whole scheme.
                    SdkLog.debug("Unsupported color values in "+jColor+". Should be r, g, b.");
                    SdkLog.logException(e);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // A response without this colour object has no JSON for it.
            return String.valueOf(json);
        }

    }

}
