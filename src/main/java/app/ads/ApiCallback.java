package app.ads;

import com.valvozo.android.model.BaseResponse;

/**
 * Receives the outcome of an SDK request. Every method does nothing by default, so callers
 * override only what they need.
 */
public class ApiCallback {

    public void onResponse(HttpResponse response) {
    }

    public void onErrorResponse(HttpResponse response) {
    }

    public void onException(Exception exception) {
    }

    public void onModelLoaded(BaseResponse model) {
    }

    public void onRedirect(HttpResponse response) {
    }
}
