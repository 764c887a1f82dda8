/*
 * Adds a description, a rating and two separators to the genre holder, and owns the card's
 * two-colour focus scheme. The colours start as white in applyColors and are replaced by bindModel
 * from the model's colour scheme. applyTheme then pushes them to the views, running
 * applyTextColors and then applyBackgroundColors. hideOverlay moves the card to its focused
 * colours, a buttonColor fill with accentColor text, and showOverlay reverses every animation.
 * bindItem adds the rating and description after the superclass has set the title and genres.
 */
package app.ads;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.model.BaseResponse;

import java.util.Locale;

/**
 * View holder that adds a description, a rating and focus color animations to the genre display.
 */
public abstract class ContentViewHolder<T extends BaseResponse.ContentItem> extends GenreViewHolder<T> {

    protected final TextView descriptionView;
    protected final TextView ratingView;
    protected final ImageView ratingStarView;
    protected final View separator1;
    protected final View separator2;
    protected final View cardView;

    /**
     * buttonColor fills the card when focused and backgroundColor when not; either may come from the
     * model colour scheme.
     */
    protected int buttonColor;
    /**
     * Loaded by loadDrawables during construction. It must be non-null before
     * applyBackgroundColors or either overlay animation runs.
     */
    private Drawable ratingStarDrawable;
    protected int backgroundColor;

    public ContentViewHolder(View parent) {
        super(parent);

        descriptionView = (TextView) parent.findViewById(R.id.ctv_tvDescription);
        ratingView = (TextView) parent.findViewById(R.id.ctv_tvRating);
        ratingStarView = (ImageView) parent.findViewById(R.id.ctv_ivRatingStar);
        separator1 = parent.findViewById(R.id.ctv_vContentSeparator1);
        separator2 = parent.findViewById(R.id.ctv_vContentSeparator2);
        cardView = parent.findViewById(R.id.ctv_card);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();

        ViewUtils.setTypefaceSafe(descriptionView, typeface);
        ViewUtils.setTypefaceSafe(ratingView, typeface);
    }

    protected void initViews() {
        super.initViews();

        // This runs from GenreViewHolder's constructor, so subclass fields are not yet assigned
        // when a loadDrawables override executes.
        loadDrawables();
    }

    protected void applyColors() {
        super.applyColors();

        accentColor = resources.getColorCompat(android.R.color.white);
        // Both defaults are white. bindModel replaces backgroundColor and buttonColor only with
        // non-null scheme values.
        backgroundColor = resources.getColorCompat(android.R.color.white);
    }

    protected void loadDrawables() {
        ratingStarDrawable = resources.getDrawableCompat(R.drawable.color_tv_icon_ratings_white);
    }

    @Override
    public void bindModel(BaseResponse model) {
        super.bindModel(model);

        applyBackgroundColorScheme(model.getBackgroundColor());
    }

    private void applyBackgroundColorScheme(BaseResponse.ColorScheme colorScheme) {
        // A null scheme or a null entry leaves the earlier value in place. For example, a scheme
        // with only a normal colour changes the unfocused fill and keeps buttonColor.
        if (colorScheme != null) {
            if (colorScheme.getSelectedColor() != null) {
                buttonColor = colorScheme.getSelectedColor();
            }
            if (colorScheme.getNormalColor() != null) {
                backgroundColor = colorScheme.getNormalColor();
            }
        }
    }

    public void setDescription(String description) {
        ViewUtils.setTextSafe(descriptionView, description);

        // Ellipsizing needs a measured height, so it waits for layout. Each layout with a positive
        // height ellipsizes the text, and the listener removes itself once two layouts in a row
        // report the same height. For example, heights 0, 120, 96, 96 give ellipsizing at 120, 96
        // and 96, with removal on the last. Each call adds a new listener.
        ViewUtils.addLayoutListener(descriptionView, new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                if (descriptionView.getHeight() > 0) {
                    if (lastHeight == descriptionView.getHeight()) {
                        ViewUtils.removeLayoutListener(descriptionView, this);
                    }
                    lastHeight = descriptionView.getHeight();
                    ViewUtils.ellipsizeToFit(descriptionView);
                }
            }
        });
    }

    public void setRating(Double rating) {
        // rating must be non-null, because isNaN unboxes it; NaN marks a missing rating. A value
        // such as 4.56 is shown as "4.6" using US formatting.
        if (!rating.isNaN()) {
            String ratingText = String.format(Locale.US, "%.1f", rating);
            ViewUtils.setTextSafe(ratingView, ratingText);
            ViewUtils.setVisibilitySafe(ratingView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(ratingStarView, View.VISIBLE);
            ViewUtils.setVisibilitySafe(separator1, View.VISIBLE);
        } else {
            hideRating();
        }
    }

    private void hideRating() {
        ViewUtils.setVisibilitySafe(ratingView, View.GONE);
        ViewUtils.setVisibilitySafe(ratingStarView, View.GONE);
        ViewUtils.setVisibilitySafe(separator1, View.GONE);
    }

    protected void applyTheme() {
        applyTextColors();
        applyBackgroundColors();
    }

    protected void applyTextColors() {
        ViewUtils.setTextColorSafe(descriptionView, textColor);
        ViewUtils.setTextColorSafe(ratingView, textColor);
        ViewUtils.setTextColorSafe(titleView, textColor);
    }

    protected void applyBackgroundColors() {
        // The star is tinted and the separators are filled with textColor so they match the text.
        // The star drawable is mutated first so the filter stays on this instance.
        ratingStarDrawable.mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        ViewUtils.setBackgroundColorSafe(cardView, backgroundColor);
        ViewUtils.setImageSafe(ratingStarView, ratingStarDrawable);
        ViewUtils.setBackgroundColorSafe(separator1, textColor);
        ViewUtils.setBackgroundColorSafe(separator2, textColor);
    }

    @Override
    public void hideOverlay() {
        // In the focused look the card fades to buttonColor, while the title, description, rating,
        // star, separators and genre labels go from textColor to accentColor.
        animator.animateBackgroundColor(backgroundColor, buttonColor, cardView);
        animator.animateTextColor(textColor, accentColor, titleView);
        animator.animateTextColor(textColor, accentColor, descriptionView);
        animator.animateTextColor(textColor, accentColor, ratingView);
        animator.animateImageTint(textColor, accentColor, ratingStarView, ratingStarDrawable);
        animator.animateBackgroundColor(textColor, accentColor, separator1);
        animator.animateBackgroundColor(textColor, accentColor, separator2);

        if (genresLayout != null) {
            // Each genre child is cast to TextView, and its text and background are animated
            // together.
            for (int i = 0; i < genresLayout.getChildCount(); i++) {
                TextView genre = (TextView) genresLayout.getChildAt(i);
                animator.animateTextColor(textColor, accentColor, genre);
                animator.animateBackgroundTint(textColor, accentColor, genre, genre.getBackground());
            }
        }
    }

    @Override
    public void showOverlay() {
        animator.animateBackgroundColor(buttonColor, backgroundColor, cardView);
        animator.animateTextColor(accentColor, textColor, titleView);
        animator.animateTextColor(accentColor, textColor, descriptionView);
        animator.animateTextColor(accentColor, textColor, ratingView);
        animator.animateImageTint(accentColor, textColor, ratingStarView, ratingStarDrawable);
        animator.animateBackgroundColor(accentColor, textColor, separator1);
        animator.animateBackgroundColor(accentColor, textColor, separator2);

        if (genresLayout != null) {
            for (int i = 0; i < genresLayout.getChildCount(); i++) {
                TextView genre = (TextView) genresLayout.getChildAt(i);
                animator.animateTextColor(accentColor, textColor, genre);
                animator.animateBackgroundTint(accentColor, textColor, genre, genre.getBackground());
            }
        }
    }

    @Override
    public void bindItem(T item) {
        super.bindItem(item);

        applyTypeface();

        // The rating and description are set after the superclass chain has set the title and
        // genres and applied the typeface.
        setRating(item.getRating());
        setDescription(item.getDescription());
    }

}
