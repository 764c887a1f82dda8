/*
 * Base RecyclerView holder that owns the title view, text and accent colors, typeface, and
 * resource and animation helpers taken from SdkGraph. bindItem applies the typeface and title, and
 * bindModel replaces colors with the model's non-null ones. The lifecycle hooks do nothing unless
 * overridden, and every subclass must supply showOverlay and hideOverlay.
 */
package app.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.BaseResponse;

public abstract class TitledViewHolder<T extends BaseResponse.ContentItem> extends RecyclerView.ViewHolder {

    protected Context context;
    protected Typeface typeface;
    protected int textColor;
    protected int accentColor;
    protected final TextView titleView;
    protected ResourceHelper resources;
    protected AnimationHelper animator;

    public TitledViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.ctv_tvTitle);
        // resources must be set before init(), because applyColors uses it.
        resources = SdkGraph.Holder.get().getResourceHelper();
        animator = SdkGraph.Holder.get().getAnimationHelper();
        // init() runs inside this constructor, so an overriding applyColors runs before subclass
        // constructor bodies and before any subclass field initializers.
        init();
    }

    protected void init() {
        context = this.itemView.getContext();
        applyColors();
    }

    protected void applyColors() {
        textColor = resources.getColorCompat(R.color.color_tv_units_center_text_primary);
    }

    protected void applyTypeface() {
        ViewUtils.setTypefaceSafe(titleView, typeface);
    }

    public void setTitle(CharSequence title) {
        ViewUtils.setTextSafe(titleView, title);
    }

    public void bindItem(T item) {
        applyTypeface();
        setTitle(item.getTitle());
    }

    public void bindModel(BaseResponse model) {
        applyColorPair(model.getTextColor());
    }

    /**
     * Only non-null parts replace the current colors. A scheme with normal red and selected null
     * sets textColor to red and keeps accentColor unchanged.
     */
    private void applyColorPair(BaseResponse.ColorScheme colorPair) {
        if (colorPair != null) {
            if (colorPair.getSelectedColor() != null) {
                accentColor = colorPair.getSelectedColor();
            }
            if (colorPair.getNormalColor() != null) {
                textColor = colorPair.getNormalColor();
            }
        }
    }

    public void recycle() {
    }

    public void onFocus() {
    }

    public void onBlur() {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public abstract void hideOverlay();

    public abstract void showOverlay();
}
