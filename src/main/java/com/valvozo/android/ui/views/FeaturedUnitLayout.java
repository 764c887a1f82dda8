/*
 * Fills the featured unit from one content item: title and description text, and an image chosen
 * by the item's kind, loaded scaled to the featured width and faded in once loaded. The caller's
 * image callback hears the result, on success after the fade has started. Clicks on the parent
 * view are routed to this layout.
 */
package com.valvozo.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ads.AnimationHelper;
import app.ads.ImageLoader;
import app.ads.ViewUtils;
import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.RecommendationsResponse;

/**
 * The featured unit over the TV grid: a video's thumbnail or an ad's background (both preloaded
 * at color_tv_featured_unit_width) with the item's title and description.
 */
public class FeaturedUnitLayout extends RelativeLayout {

    ImageLoader imageLoader;
    AnimationHelper animationHelper;

    public FeaturedUnitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        SdkGraph.Holder.get().injectFeaturedUnit(this);
    }

    public void bind(BaseResponse.ContentItem item, final ImageLoader.ImageCallback callback) {
        final ImageView image = findViewById(R.id.ctv_ivFeaturedImage);
        ViewUtils.setTextSafe(findViewById(R.id.ctv_tvFeaturedTitle), item.getTitle());
        ViewUtils.setTextSafe(findViewById(R.id.ctv_tvFeaturedDescription), item.getDescription());

        // Any item that is not a recommendation video is cast to an ad, so only these two kinds
        // may be bound; any other kind throws a ClassCastException.
        String url = item instanceof RecommendationsResponse.Video
                ? ((RecommendationsResponse.Video) item).getThumbnailUrl()
                : ((AdsResponse.Ad) item).getBackgroundUrl();
        // The pixel width passed to the loader for scaling.
        int width = getResources().getDimensionPixelSize(R.dimen.color_tv_featured_unit_width);
        imageLoader.displayImageScaled(url, image, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded() {
                // Fades the image from 0 to 1 over 300 ms, then tells the caller.
                animationHelper.fadeImage(0, 1, image, 300L);
                callback.onLoaded();
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        }, width);

        // The focusable container around the unit takes the D-pad focus, so its clicks are the
        // unit's own.
        if (getParent() instanceof View) {
            ((View) getParent()).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs this layout's own click handling, so a listener set on the layout fires
                    // when the parent is clicked.
                    performClick();
                }
            });
        }
    }
}
