/*
 * Shows an item's genres as a row of labels, each copied from the look of a template genre
 * TextView in the layout. The copy takes its size, padding, filters, typeface, line settings and a
 * fresh copy of its background tinted with textColor. The constructor calls initViews once its own
 * views are found, and subclasses use that hook to load drawables. bindItem adds the labels and
 * recycle removes them, so a reused holder does not keep the previous item's genres.
 */
package app.ads;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.model.BaseResponse;

import java.util.List;

/**
 * View holder that displays the genres of an item, one view per genre styled like the template
 * genre view.
 */
public abstract class GenreViewHolder<T extends BaseResponse.ContentItem> extends TitledViewHolder<T> {

    protected final LinearLayout genresLayout;
    protected final TextView genreTextView;

    public GenreViewHolder(View parent) {
        super(parent);

        genresLayout = (LinearLayout) parent.findViewById(R.id.ctv_llGenres);
        genreTextView = (TextView) parent.findViewById(R.id.ctv_tvGenre);

        // initViews is called here, before any subclass constructor body runs, so overrides must
        // not rely on subclass fields.
        initViews();
    }

    protected void initViews() {
    }

    public void setGenres(List<String> genres) {
        // Both views may be absent from the layout, and then no labels are added. When both are
        // present, genres must be non-null.
        if (genresLayout != null && genreTextView != null) {
            for (String genreName : genres) {
                TextView genreView = createGenreView(genreName);
                genresLayout.addView(genreView);
            }
        }
    }

    private TextView createGenreView(String genreName) {
        TextView genreView = new TextView(genresLayout.getContext());
        genreView.setLayoutParams(genreTextView.getLayoutParams());
        genreView.setPadding(genreTextView.getPaddingLeft(), genreTextView.getPaddingTop(),
                genreTextView.getPaddingRight(), genreTextView.getPaddingBottom());

        genreView.setText(genreName);
        genreView.setFilters(genreTextView.getFilters());
        genreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, genreTextView.getTextSize());
        genreView.setEllipsize(genreTextView.getEllipsize());
        genreView.setTextColor(genreTextColors());

        // The holder's typeface is used unless it is Typeface.DEFAULT, in which case the
        // template's font is kept.
        Typeface typeface = (this.typeface != Typeface.DEFAULT) ? this.typeface : genreTextView.getTypeface();
        genreView.setTypeface(typeface);
        genreView.setTransformationMethod(genreTextView.getTransformationMethod());
        genreView.setIncludeFontPadding(genreTextView.getIncludeFontPadding());
        genreView.setMaxLines(genreTextView.getMaxLines());

        // newDrawable from the constant state gives each label its own background instance, so
        // tinting one does not change the template. A background without a constant state leaves
        // the label with no background.
        if (genreTextView.getBackground() != null &&
                (genreTextView.getBackground().getConstantState() != null)) {
            Drawable background = genreTextView.getBackground().getConstantState().newDrawable();

            tintDrawable(background);

            setBackgroundCompat(genreView, background);
        }
        return genreView;
    }

    protected void tintDrawable(Drawable background) {
        background.mutate().setColorFilter(genreTextColors().getDefaultColor(), PorterDuff.Mode.MULTIPLY);
    }

    protected ColorStateList genreTextColors() {
        // The empty state set matches every state, so the label shows textColor whether focused,
        // pressed or neither.
        return new ColorStateList(new int[][]{new int[]{}},
                new int[]{textColor});
    }

    protected void setBackgroundCompat(View view, Drawable background) {
        if (view != null) {
            // setBackground exists from API 16 (Jelly Bean) onward; older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
        }
    }

    @Override
    public void bindItem(T item) {
        super.bindItem(item);

        applyTypeface();

        setGenres(item.getGenres());
    }

    @Override
    public void recycle() {
        super.recycle();

        if (genresLayout != null) {
            genresLayout.removeAllViews();
        }
    }
}
