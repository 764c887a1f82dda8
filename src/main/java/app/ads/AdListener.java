package app.ads;

import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.model.AdsResponse;

/**
 * Result of a VAST chain load, called on the network thread.
 */
public interface AdListener {

    void onAdLoaded(AdsResponse response);

    void onError(ColorTvError.ErrorCode code, String message);
}
