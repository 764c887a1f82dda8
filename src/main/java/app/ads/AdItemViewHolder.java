/*
 * Binds one ad to a TV grid card. It adds ad-only views on top of the description, rating and
 * genre handling inherited from ContentViewHolder: a background image, an app icon with a store
 * badge, a price, a review count, and an action button that may carry an email, SMS or call icon.
 * bindItem first lets the superclass chain fill the title, genres, rating and description, then
 * sets the ad fields, and calls applyTheme last so the colours reach every view. showOverlay and
 * hideOverlay animate the ad views between the unfocused and focused colour sets, with the action
 * button drawn in the opposite colours to the card. recycle undoes the per-ad state so a reused
 * holder starts from the layout's values.
 */
package app.ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph.Holder;
import com.valvozo.android.model.ActionButton;
import com.valvozo.android.model.AdsResponse;

import java.util.Locale;

public class AdItemViewHolder extends ContentViewHolder<AdsResponse.Ad> {

    /**
     * Set by injectAdItemViewHolder in the constructor, so it is still null while the superclass constructor
     * runs initViews.
     */
    ImageLoader imageLoader;

    private final ImageView actionIcon;
    private final ImageView backgroundImage;
    private final ImageView reviewIcon;
    private final ImageView appIcon;

    private final TextView priceText;
    private final TextView reviewText;
    private final TextView actionText;

    private final LinearLayout actionButton;
    /**
     * The drawable fields are assigned by loadDrawables, which runs from the superclass
     * constructor before this constructor's body. They have no initializers, so Java does not
     * reset them after super returns; adding "= null" here would wipe what loadDrawables stored.
     */
    private Drawable reviewIconDrawable;
    private Drawable actionButtonBackground;
    private Drawable actionButtonFocusBackground;
    private Drawable actionIconDrawable;
    /**
     * The action icon's layout height as inflated, kept so that recycle can undo the fixed height
     * that setActionIcon sets for call actions.
     */
    private final int actionIconHeight;

    public AdItemViewHolder(View parent) {
        super(parent);

        Holder.get().injectAdItemViewHolder(this);

        // These view fields are still null while the superclass constructor runs loadDrawables, so
        // that override may use resources but not these views.
        backgroundImage = (ImageView) parent.findViewById(R.id.ctv_ivBackground);
        appIcon = (ImageView) parent.findViewById(R.id.ctv_ivAppIcon);
        reviewIcon = (ImageView) parent.findViewById(R.id.ctv_ivReviewIcon);
        actionIcon = (ImageView) parent.findViewById(R.id.ctv_ivActionIcon);
        actionButton = (LinearLayout) parent.findViewById(R.id.ctv_llActionButton);
        priceText = (TextView) parent.findViewById(R.id.ctv_tvAppPrice);
        reviewText = (TextView) parent.findViewById(R.id.ctv_tvReview);
        actionText = (TextView) parent.findViewById(R.id.ctv_tvActionText);
        // This is read before any bind, so it records the layout's height rather than the 24 that
        // call actions set.
        actionIconHeight = actionIcon.getLayoutParams().height;
    }

    @Override
    public void applyColors() {
        super.applyColors();

        // This green is the focused fill only where the model's colour scheme gives no selected
        // colour, because bindModel overwrites buttonColor whenever one is present.
        buttonColor = resources.getColorCompat(R.color.color_tv_btn_green);
    }

    @Override
    public void loadDrawables() {
        super.loadDrawables();

        reviewIconDrawable = resources.getDrawableCompat(R.drawable.color_tv_icon_review_white);
        actionButtonBackground = resources.getDrawableCompat(R.drawable.color_tv_rounded_button);
        // A second instance is loaded from the same resource. actionButtonBackground gets a colour
        // filter in applyBackgroundColors, while this instance is passed to the focus animations.
        actionButtonFocusBackground = resources.getDrawableCompat(R.drawable.color_tv_rounded_button);
    }

    public void setBackgroundImage(String url) {
        // The item-width dimension is scaled with ValidationUtils.scaleForDesignWidth and passed
        // as the target width for the scaled load into backgroundImage.
        int width = context.getResources().getDimensionPixelSize(R.dimen.color_tv_ad_item_width);
        width = ValidationUtils.scaleForDesignWidth(width);
        imageLoader.displayImageScaled(url, backgroundImage, null, width);
    }

    public void setAppIcon(String url) {
        // The store badge is put in the view before the load is started, so the view holds it
        // until the loader sets its image.
        setStoreIcon();
        int width = context.getResources().getDimensionPixelSize(R.dimen.color_tv_app_icon_width);
        width = ValidationUtils.scaleForDesignWidth(width);
        imageLoader.displayImageScaled(url, appIcon, null, width);
    }

    private void setStoreIcon() {
        if (ValidationUtils.isFireTv()) {
            appIcon.setImageResource(R.drawable.color_tv_icon_amazon);
        } else {
            appIcon.setImageResource(R.drawable.color_tv_icon_google_play);
        }
    }

    public void setPrice(CharSequence price) {
        // A null or empty price hides both the price and separator1. setRating in the superclass
        // also sets separator1 and runs earlier in bindItem, so the price decides its final
        // visibility; for example, a rated ad with no price ends with separator1 gone.
        if (!TextUtils.isEmpty(price)) {
            priceText.setText(price);
            priceText.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
        } else {
            hidePrice();
        }
    }

    private void hidePrice() {
        priceText.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
    }

    public void setReviewCount(int reviews) {
        // A count of zero is shown as "0", and any negative count hides the count, the rating star
        // and separator2. This runs after setRating, so a negative count hides the star even when
        // a rating is shown. Locale.US keeps the digits ASCII.
        if (reviews >= 0) {
            reviewText.setText(String.format(Locale.US, "%d", reviews));
            reviewText.setVisibility(View.VISIBLE);
            ratingStarView.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
        } else {
            hideReviews();
        }
    }

    private void hideReviews() {
        reviewText.setVisibility(View.GONE);
        ratingStarView.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
    }

    public void setActionText(String actionText) {
        this.actionText.setText(actionText);
    }

    /**
     * Only email, SMS and call actions get an icon; any other type, or an ad without an action
     * button, leaves the icon view as recycle left it.
     */
    public void setActionIcon(final ActionButton actionButton) {
        if (actionButton == null) {
            return;
        } else if (actionButton.isEmail()) {
            actionIconDrawable = resources.getDrawableCompat(R.drawable.color_tv_icon_mail);
        } else if (actionButton.isSms()) {
            actionIconDrawable = resources.getDrawableCompat(R.drawable.color_tv_icon_sms);
            // The SMS icon gets a 2-pixel top padding and the call icon a fixed height of 24
            // pixels. Both stay on the view until recycle restores the layout values.
            actionIcon.setPadding(0, 2, 0, 0);
        } else if (actionButton.isCall()) {
            actionIconDrawable = resources.getDrawableCompat(R.drawable.color_tv_icon_phone);
            actionIcon.getLayoutParams().height = 24;
        } else {
            return;
        }

        // Only the three known types reach this point. For any other type actionIconDrawable stays
        // null, and the overlay methods skip the icon tint.
        actionIcon.setImageDrawable(actionIconDrawable);
        actionIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTextColors() {
        super.applyTextColors();

        priceText.setTextColor(textColor);
        reviewText.setTextColor(textColor);
        // The action text uses the card background colour so that it reads against the button,
        // which is filled with buttonColor.
        actionText.setTextColor(backgroundColor);
    }

    @Override
    protected void applyBackgroundColors() {
        super.applyBackgroundColors();

        // mutate gives each drawable its own state before it is filtered, so the MULTIPLY tint
        // does not spread to other drawables loaded from the same resource.
        reviewIconDrawable.mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        actionButtonBackground.mutate().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        reviewIcon.setImageDrawable(reviewIconDrawable);
        setBackgroundCompat(actionButton, actionButtonBackground);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Pending loads into the two image views are cancelled, and the views are reset to plain
        // white, so the next ad does not briefly show this ad's images.
        ImageDisplay.cancelDisplay(backgroundImage);
        ImageDisplay.cancelDisplay(appIcon);
        backgroundImage.setImageResource(R.color.color_tv_white);
        appIcon.setImageResource(R.color.color_tv_white);
        genresLayout.removeAllViews();
        titleView.setText("");
        descriptionView.setText("");
        // The action icon, its padding and height go back to the layout's, for an ad without one.
        actionIconDrawable = null;
        actionIcon.setVisibility(View.GONE);
        actionIcon.setPadding(0, 0, 0, 0);
        actionIcon.getLayoutParams().height = actionIconHeight;
    }

    @Override
    public void hideOverlay() {
        super.hideOverlay();

        // In the focused look the action button fades from buttonColor to backgroundColor while
        // the superclass moves the card the other way, so the button keeps its contrast. The
        // action text and icon swap the same pair of colours.
        animator.animateBackgroundTint(buttonColor, backgroundColor, actionButton, actionButtonFocusBackground);
        animator.animateTextColor(textColor, backgroundColor, priceText);
        animator.animateTextColor(textColor, backgroundColor, reviewText);
        animator.animateTextColor(backgroundColor, buttonColor, actionText);
        animator.animateImageTint(textColor, backgroundColor, reviewIcon, reviewIconDrawable);

        if (actionIconDrawable != null) {
            animator.animateImageTint(backgroundColor, buttonColor, actionIcon, actionIconDrawable);
        }
    }

    @Override
    public void showOverlay() {
        super.showOverlay();

        // Each animation from hideOverlay runs here with its start and end colours swapped.
        animator.animateBackgroundTint(backgroundColor, buttonColor, actionButton, actionButtonFocusBackground);
        animator.animateTextColor(backgroundColor, textColor, priceText);
        animator.animateTextColor(backgroundColor, textColor, reviewText);
        animator.animateTextColor(buttonColor, backgroundColor, actionText);
        animator.animateImageTint(backgroundColor, textColor, reviewIcon, reviewIconDrawable);

        if (actionIconDrawable != null) {
            animator.animateImageTint(buttonColor, backgroundColor, actionIcon, actionIconDrawable);
        }
    }

    @Override
    public void bindItem(AdsResponse.Ad item) {
        // The superclass chain sets the title, genres, rating and description first; the
        // ad-specific setters below may override the separator and star visibility that it set.
        super.bindItem(item);
        String actionText = ValidationUtils.getCallToActionText(item);

        setBackgroundImage(item.getBackgroundUrl());
        setPrice(item.getPrice());
        setReviewCount(item.getReviews());
        setActionText(actionText);
        setActionIcon(item.getActionButton());
        setAppIcon(item.getIconUrl());
        // applyTheme comes after every setter, so the colours from bindModel and applyColors are
        // applied to views that are already filled in.
        applyTheme();
    }
}
