/*
 * Loads a placement response by key, waits for its assets, keeps it for a later show(), and
 * reports each outcome to one listener on the main thread. load() checks the network, marks the
 * key in loadingKeys and calls the subclass fetch. A ResponseCallback then either reports a
 * failure through fail(), which frees the key, or hands the model to bindModel(...).start(). The
 * PendingLoad that start() runs counts outstanding asset loads. When the count reaches zero it
 * schedules expiry, stores the model in modelStore and calls notifyLoaded, which frees the key.
 * show() reads modelStore, cancels the key's expiry timer and calls display.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.valvozo.android.SessionManager;
import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.controller.ColorTvController;
import com.valvozo.android.api.listener.ColorTvListener;
import com.valvozo.android.model.BaseResponse;
import com.valvozo.android.model.ErrorResponse;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * Base for loading a placement response by key and showing it later. loadingKeys holds the keys
 * with a request or asset load in progress, so a repeated load() does not fetch twice. Subclasses
 * supply fetch, display, isLoaded (used here as the "already loaded" check) and bindModel.
 */
abstract public class AdLoadController<Listener extends ColorTvListener> implements ColorTvController<Listener> {

    protected Listener listener;
    /**
     * Static, so every controller instance shares one map. The newest scheduleExpiry for a key,
     * from any instance, owns that key's entry.
     */
    private static Map<String, Runnable> expiryRunnables = new HashMap<>();
    /**
     * Wrapped in synchronizedSet so each add, remove and contains is atomic when callbacks and
     * loads run on different threads.
     */
    private Set<String> loadingKeys = Collections.synchronizedSet(new HashSet<String>());
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller, so
     * expiry runnables run on that thread.
     */
    private Handler handler = new Handler();

    protected Context context;
    protected ThreadDispatcher dispatcher;
    protected ConfigStore dataStore;
    protected SessionManager sessionManager;
    protected ImageLoader assetLoader;
    protected AdPrefetcher prefetcher;
    protected KeyValueStore modelStore;
    protected final DeviceInfo deviceInfo;
    protected final ResourceHelper resourceHelper;
    /**
     * When false, PendingLoad.start skips doLoad and finishes at once.
     */
    protected boolean preloadAssets = true;

    public AdLoadController(Context context, ThreadDispatcher dispatcher, ConfigStore dataStore, SessionManager sessionManager, ImageLoader assetLoader, AdPrefetcher prefetcher, KeyValueStore modelStore, DeviceInfo deviceInfo, ResourceHelper resourceHelper) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.dataStore = dataStore;
        this.sessionManager = sessionManager;
        this.assetLoader = assetLoader;
        this.prefetcher = prefetcher;
        this.modelStore = modelStore;
        this.deviceInfo = deviceInfo;
        this.resourceHelper = resourceHelper;
    }

    @Override
    public void load(final String key) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            fail(key, ColorTvError.ErrorCode.NETWORK_ERROR, "No network connection.");
        } else {
            // Set.add returns false when the key is already present, so one call both tests and
            // marks the key. For example, if load("a") is called twice, the first call adds "a"
            // and fetches, and the second only logs.
            boolean isAlreadyLoading = !loadingKeys.add(key);
            // A key that was newly added but is already loaded stays in loadingKeys until the
            // re-bind below reaches notifyLoaded, which removes it.
            if (isAlreadyLoading || !isLoaded(key)) {
                if (!isAlreadyLoading) {
                    fetch(key);
                } else {
                    SdkLog.info("Response for " + key + " is still loading");
                }
            } else {
                SdkLog.info("Response for " + key + " is already loaded.");
                // Re-running a PendingLoad on the stored model schedules expiry again, stores the
                // model again and sends onLoaded again.
                bindModel(modelStore.get(key)).start();
            }
        }
    }

    /**
     * Turns the numeric error code of a server ErrorResponse into an ErrorCode through fromCode.
     */
    private void failWithCode(String key, int code, String message) {
        fail(key, ColorTvError.ErrorCode.fromCode(code), message);
    }

    protected abstract void fetch(final String key);

    /**
     * Callback used by subclass fetches. It routes every failure through fail(), so the key is
     * freed on each error path, and validateModel may reject a model by calling fail() itself.
     */
    protected abstract class ResponseCallback extends ApiCallback {
        protected String key;
        private BaseResponse model;

        public ResponseCallback(String key) {
            this.key = key;
        }

        @Override
        public void onResponse(HttpResponse response) {
            try {
                if (response.isSuccess()) {
                    // fromJson can throw JSONException, which is reported below as
                    // INTERNAL_SDK_ERROR.
                    model = BaseResponse.fromJson(response.getJson());
                    // A successful HTTP status can still carry an ErrorResponse. It is checked
                    // first, so validateModel never sees an error model.
                    if (model instanceof ErrorResponse) {
                        ErrorResponse error = (ErrorResponse) model;
                        failWithCode(key, error.getErrorCode(), error.getErrorMessage());
                        return;
                    }
                    validateModel(model);
                    // A hook that rejected the model called fail(), which freed the key.
                    if (loadingKeys.contains(key)) {
                        bindModel(model).start();
                    }
                } else if (response.isClientError()) {
                    fail(key, ColorTvError.ErrorCode.NETWORK_ERROR, "Error while fetching data, server response code " + response.getResponseCode());
                } else {
                    fail(key, ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Error while fetching data, server response code " + response.getResponseCode());
                }
            } catch (IOException e) {
                fail(key, ColorTvError.ErrorCode.INTERNAL_SERVER_ERROR, "Error while fetching data because of server connection exception");
                SdkLog.logException(e);
            } catch (JSONException e) {
                fail(key, ColorTvError.ErrorCode.INTERNAL_SDK_ERROR, "Error while fetching data because couldn't parse JSON sent by the server");
                SdkLog.logException(e);
            }
        }

        @Override
        public void onException(Exception exception) {
            // A transport exception is always reported as NETWORK_ERROR, with the exception's
            // localized message appended.
            fail(key, ColorTvError.ErrorCode.NETWORK_ERROR, "Error while requesting server. " + exception.getLocalizedMessage());
        }

        abstract protected void validateModel(BaseResponse model);
    }

    /**
     * Cancels the pending expiry timer before display, so onExpired is not sent for a shown model.
     * With no stored model it reports NO_ADS instead.
     */
    public void show(final String key) {
        BaseResponse model = modelStore.get(key);
        if (model != null) {
            handler.removeCallbacks(expiryRunnables.get(key));
            display(model);
        } else {
            failNotLoaded(key);
        }
    }

    /**
     * Uses notifyError rather than fail, so the loading state of the key is left untouched.
     */
    protected void failNotLoaded(String key) {
        String message = "Data for " + key + " is not loaded! Please use load() method first.";
        notifyError(key, ColorTvError.ErrorCode.NO_ADS, message);
    }

    abstract protected void display(BaseResponse model);

    abstract protected boolean isLoaded(String placementId);

    abstract protected PendingLoad bindModel(BaseResponse response);

    /**
     * The key is removed before notifying, so a load() made from inside onError can start a new
     * fetch.
     */
    protected void fail(final String key, final ColorTvError.ErrorCode error, final String message) {
        loadingKeys.remove(key);
        notifyError(key, error, message);
    }

    /**
     * Does nothing without a registered listener. Otherwise the callback is posted to the MAIN
     * thread through the dispatcher.
     */
    protected void notifyError(final String key, final ColorTvError.ErrorCode error, final String message) {
        if (listener != null) {
            dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    listener.onError(key, new ColorTvError(error, message));
                }
            });
        }
    }

    /**
     * Frees the key first, so a later load() sees it as not loading.
     */
    protected void notifyLoaded(final String key) {
        loadingKeys.remove(key);
        if (listener != null) {
            dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    listener.onLoaded(key);
                }
            });
        }
    }

    private void notifyExpired(final String key) {
        if (listener != null) {
            dispatcher.dispatch(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                @Override
                public void run() {
                    listener.onExpired(key);
                }
            });
        }
    }

    /**
     * A null or empty validUntil schedules nothing. The delay is the expiry time minus the current
     * time in milliseconds, so an expiry 60 seconds ahead gives 60000. An expiry already in the
     * past gives a negative delay, which Handler runs without waiting.
     */
    protected void scheduleExpiry(final String key, BaseResponse model) {
        String validUntilDate = model.getValidUntil();
        if (!TextUtils.isEmpty(validUntilDate)) {
            Date expirationDate = DateParser.parseDefaultDate(validUntilDate);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // onExpired is sent only by the latest timer of the key (the stored entry
                    // itself is no longer valid when it fires).
                    if (expiryRunnables.get(key) == this) {
                        notifyExpired(key);
                    }
                }
            };
            expiryRunnables.put(key, runnable);
            // An earlier runnable for the same key stays posted, but its identity check makes it
            // do nothing.
            handler.postDelayed(runnable, expirationDate.getTime() - Calendar.getInstance().getTimeInMillis());
        }
    }

    @Override
    public void setPreloadingAssets(boolean enabled) {
        preloadAssets = enabled;
    }

    @Override
    public void registerListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * One load of a model and its assets. pendingCount rises with each started asset load and
     * falls with each completion. The load finishes the first time the count drops to zero.
     */
    protected abstract class PendingLoad<T extends BaseResponse> {

        protected String key;
        protected T model;
        protected AtomicInteger pendingCount = new AtomicInteger(0);
        /**
         * Guards against finishing twice if the count later returns to zero again.
         */
        protected boolean finished = false;
        protected ImageLoader.Completion assetCallback = new ImageLoader.Completion() {
            @Override
            public void onComplete() {
                tryFinish();
            }
        };

        public PendingLoad(T model) {
            this.model = model;
            key = model.getPlacement();
        }

        /**
         * Synchronized so that two completions on different threads cannot both finish. With two
         * assets the count goes 2, then 1, then 0, and only the last completion stores the model
         * and notifies.
         */
        protected synchronized void tryFinish() {
            if (pendingCount.decrementAndGet() == 0 && !finished) {
                finished = true;
                scheduleExpiry(key, model);
                modelStore.put(key, model);
                notifyLoaded(key);
            }
        }

        /**
         * Without preloading, the count goes 0 to 1 and back to 0, so the load finishes at once
         * through the same tryFinish path.
         */
        public void start() {
            if (preloadAssets) {
                doLoad();
            } else {
                pendingCount.incrementAndGet();
                tryFinish();
            }
        }

        abstract protected void doLoad();

        /**
         * The count is raised on the calling thread before the image load is queued on a NEW
         * thread, so the queued load is already counted when an earlier completion decrements.
         */
        protected void loadAsset(final String imageKey, final BaseResponse model, final int targetWidth) {
            pendingCount.incrementAndGet();
            dispatcher.dispatch(ThreadDispatcher.ThreadType.NEW, new Runnable() {
                @Override
                public void run() {
                    assetLoader.loadModelImages(model, imageKey, assetCallback, targetWidth);
                }
            });
        }

    }
}
