/*
 * Static entry point for host apps. init builds the single Sdk and has the injection graph fill
 * its fields. It then stores the app ID and device IDs and starts a background advertising ID
 * lookup, which ends by registering the SDK and referrer with the session manager. After init,
 * every public call reaches the injected collaborators through the static instance. Before init,
 * isInitialized logs an error and the calls do nothing or return null. setReferrer is the
 * exception: it writes straight to a new ConfigStore. A second init call is ignored, including its
 * appId.
 */
package com.valvozo.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import app.ads.AdPresenter;
import app.ads.ConfigStore;
import app.ads.ControllerBundle;
import app.ads.FormatUtils;
import app.ads.SdkLog;
import app.ads.SessionTracker;
import app.ads.ThreadDispatcher;
import app.ads.UserProfileStore;
import app.ads.ValidationUtils;

@SuppressWarnings("unused")
public class Sdk {

  /**
   * Stays null until the first init. Its fields are filled by SdkGraph's injector inside create.
   */
  private static Sdk instance;

  /**
   * Application context from the first init. The background lookup and collectDeviceIds read
   * settings through it.
   */
  private static Context appContext;

  /** Configuration settings. */
  ConfigStore settings;

  /** Thread dispatcher. */
  ThreadDispatcher executor;

  /** Tracker for SDK start and installation. */
  SessionManager sessionManager;

  /** Tracker for initial session and events. */
  SessionTracker sessionTracker;

  /** User profile store. */
  UserProfileStore userProfile;

  /** Bundle of the public controllers. */
  ControllerBundle controllers;

  /** Ad presenter. */
  AdPresenter adPresenter;

  /**
   Required method working with the Sdk.
   * @param context context.
   * @param appId application ID.
   */
  public static void init(Context context, String appId) {
    // appId is checked before context, so a call with both missing reports the empty appId.
    validateArgs(context, appId);

    if (instance == null) {
      create(context);
      // Stored only after create, because settings is null until injectSdk has run.
      instance.settings.setString(ConfigStore.StringKey.APP_ID, appId);
      // Runs before fetchAdvertisingId. ADVERTISING_ID first holds the Android ID and is
      // overwritten only when the background lookup finishes.
      instance.collectDeviceIds();
      fetchAdvertisingId();
      // The returned reporter is not kept. The call only makes the graph produce its crash
      // reporter during init.
      SdkGraph.Holder.get().getCrashReporter();
      // Passes the width in pixels of the given context's display.
      ValidationUtils.setDesignWidth(context.getResources().getDisplayMetrics().widthPixels);
    }
  }

  /** Optional method working with the Sdk. */
  public static void init(Context context) {
    // Unlike the two-argument form, no argument check runs, and neither APP_ID nor the design
    // width is set. A null context fails inside create.
    if (instance == null) {
      create(context);
      instance.collectDeviceIds();
      fetchAdvertisingId();
      SdkGraph.Holder.get().getCrashReporter();
    }
  }

  private static void validateArgs(Context context, String appId) {
    if (FormatUtils.isNullOrEmpty(appId)) {
      throw new IllegalArgumentException(ValidationUtils.formatSdkVersion("Empty appId!"));
    }
    if (context == null) {
      throw new IllegalArgumentException(ValidationUtils.formatSdkVersion("Context is null!"));
    }
  }

  /**
   * instance must be assigned before injectSdk, which writes into it. The graph is built only if
   * SdkGraph.Holder has none yet.
   */
  private static void create(Context context) {
    appContext = context.getApplicationContext();
    instance = new Sdk();
    SdkGraph.Holder.getOrCreate(appContext);
    SdkGraph.Holder.get().injectSdk(instance);
  }

  private void collectDeviceIds() {
    // Register advertising id.
    String advertisingId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
    // Same key that the background lookup in fetchAdvertisingId later overwrites.
    settings.setString(ConfigStore.StringKey.ADVERTISING_ID, advertisingId);

    // Set app version
    try {
      String version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
      settings.setString(ConfigStore.StringKey.APP_VERSION, version);
    } catch (PackageManager.NameNotFoundException e) {
      // On failure APP_VERSION keeps whatever it held, and initialization continues.
      SdkLog.logException(e);
    }
    SdkLog.debug("Initialized with appId: " + instance.settings.getString(ConfigStore.StringKey.APP_ID));
  }

  public static ControllerBundle getRecommendations() {
    return !isInitialized() ? null : instance.controllers;
  }

  /** Call to start session. */
  public static void startSession() {
    if (isInitialized()) {
      instance.sessionTracker.startSession();
      // Each start also has the ad presenter poll for currency rewards.
      instance.adPresenter.pollCurrencyRewards();
    }
  }

  /** Call to end session. */
  public static void endSession() {
    if (isInitialized()) instance.sessionTracker.endSession();
  }

  /**
   Call to set referrer.
   */
  public static void setReferrer(Context context, String referrer) {
    // Before init there is no shared settings object, so the referrer goes into a ConfigStore
    // built on the given context. Registration then waits for the register calls at the end of
    // fetchAdvertisingId.
    if (instance == null) {
      new ConfigStore(context).setString(ConfigStore.StringKey.REFERRER, referrer);
    } else {
      instance.settings.setString(ConfigStore.StringKey.REFERRER, referrer);
      instance.sessionManager.registerReferrer();
    }

    SdkLog.debug("REFERRER: set to" + referrer);
  }

  /**
   * Call to set user id.
   * */
  public static void setUserId(String userId) {
    if (isInitialized()) {
      instance.settings.setString(ConfigStore.StringKey.USER_ID, userId);
      // The new user ID is flushed with the session right away rather than waiting for the next
      // session event.
      instance.sessionTracker.flushSession();
    }
  }

  /** Fetches google play advertising id. */
  private static void fetchAdvertisingId() {
    // The lookup runs on the dispatcher's NETWORK thread, so init returns before the advertising
    // ID is known.
    instance.executor.dispatch(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
      public void run() {
        try {
          // Initialize advertising id.
          AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);

          instance.settings.setString(ConfigStore.StringKey.ADVERTISING_ID, advertisingIdInfo.getId());
          instance.settings.setFlag(ConfigStore.FlagKey.IS_LIMIT_AD_TRACKING_ENABLED, advertisingIdInfo.isLimitAdTrackingEnabled());
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | NoClassDefFoundError | NullPointerException exception) {
          SdkLog.debug("Please, provide Google Play Services to your app dependencies!");
          // Fallback method
          String amazonAdId = Settings.Secure.getString(appContext.getContentResolver(), "advertising_id");
          // If the "advertising_id" secure setting is null or "", the Android ID is stored
          // instead. Otherwise that setting's own value is stored.
          String androidDeviceId = (amazonAdId == null || amazonAdId.isEmpty()) ?
              Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID) :
              amazonAdId;

          instance.settings.setString(ConfigStore.StringKey.ADVERTISING_ID, androidDeviceId);
        }

        // Reached after both the success path and the fallback, so registration sees the final
        // ADVERTISING_ID. Any throwable not in the catch list skips both calls.
        instance.sessionManager.registerSdk();
        instance.sessionManager.registerReferrer();
      }
    });
  }

  /** Checks is sdk not initialized and prints exception message. */
  private static boolean isInitialized() {
    // Logs on every failed check, so each public call made before init leaves its own error entry.
    if (instance == null) {
      SdkLog.error(ValidationUtils.formatSdkVersion("Sdk not initialized! Please, use Sdk.init() method before."));
    }

    return instance != null;
  }

  public static UserProfileStore getUserProfile() {
    return !isInitialized() ? null : instance.userProfile;
  }

  public static void setRecordAudioEnabled(boolean enabled) {
    if (isInitialized()) {
      instance.settings.setFlag(ConfigStore.FlagKey.RECORD_AUDIO_ENABLED, enabled);
    }
  }
}
