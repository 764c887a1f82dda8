/*
 * TV tile showing a video preview under an overlay that holds duration, clock and genres. The
 * overlay is hidden only while the item view has focus, and blurring schedules the preview to
 * play. Auto-play countdown and volume calls are forwarded to a CountdownAutoPlayTimer and to the
 * preview.
 */
package app.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.model.RecommendationsResponse;

public class OverlayTileViewHolder extends GenreViewHolder<RecommendationsResponse.Video> implements AutoPlayTimer, VolumeControl {


    /**
     * Package-private so injection can set it. It is read in the constructor right after
     * injection.
     */
    RecommendationConfig fontProvider;
    private CountdownAutoPlayTimer timer;
    private final FrameLayout overlayView;
    private final TextView durationView;
    private final ImageView clockView;
    private final FocusVideoPreview videoPreview;

    public OverlayTileViewHolder(View itemView) {
        super(itemView);
        // Must run before fontProvider is used below.
        SdkGraph.Holder.get().injectOverlayTileViewHolder(this);

        overlayView = (FrameLayout) itemView.findViewById(R.id.ctv_flUnfocusedOverlay);
        durationView = (TextView) itemView.findViewById(R.id.ctv_tvDuration);
        clockView = (ImageView) itemView.findViewById(R.id.ctv_ivClock);

        videoPreview = new FocusVideoPreview(itemView);
        typeface = fontProvider.getFont(ColorTvContentRecommendationConfig.Device.TV);
    }

    @Override
    protected void applyTypeface() {
        super.applyTypeface();
        durationView.setTypeface(typeface);
    }

    @Override
    protected void applyColors() {
        super.applyColors();
        textColor = resources.getColorCompat(android.R.color.white);
    }

    public void setDuration(int duration) {
        // A positive duration shows the formatted text and the clock. Zero or a negative value
        // hides both.
        if (duration > 0) {
            String durationFormatted = FormatUtils.formatDuration(duration);
            durationView.setText(durationFormatted);
            durationView.setVisibility(View.VISIBLE);
            clockView.setVisibility(View.VISIBLE);
        } else {
            hideDuration();
        }
    }

    private void hideDuration() {
        durationView.setVisibility(View.GONE);
        clockView.setVisibility(View.GONE);
    }

    @Override
    public void bindItem(RecommendationsResponse.Video item) {
        super.bindItem(item);
        videoPreview.load(context, item.getPreviewUrl(), item.getThumbnailUrl(), item.getLogoUrl());
        applyTypeface();
        setDuration(item.getDurationInSeconds());
    }

    @Override
    public void hideOverlay() {
        // Unfocused tiles keep their overlay and genres visible.
        if (itemView.isFocused()) {
            overlayView.setVisibility(View.GONE);
            genresLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBlur() {
        // The play scheduled here is cancelled by showOverlay.
        videoPreview.schedulePlay();
    }

    @Override
    public void showOverlay() {
        videoPreview.cancelScheduledPlay();
        genresLayout.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void recycle() {
        // Stops the preview so a recycled holder does not keep playing.
        super.recycle();
        videoPreview.stop();
    }

    @Override
    public void setDurationMillis(int millis) {
        // Replaces any earlier timer, cancelled first. start() and cancel() act only on the newest
        // one.
        cancel();
        timer = new CountdownAutoPlayTimer(itemView);
        timer.setDurationMillis(millis);
    }

    @Override
    public void start() {
        // Does nothing until setDurationMillis has created a timer.
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void setVolumeEnabled(boolean isEnabled) {
        videoPreview.setVolumeEnabled(isEnabled);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        videoPreview.play();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        videoPreview.pause();
    }
}
