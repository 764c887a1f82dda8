package com.valvozo.android;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import app.ads.HttpRequester;
import app.ads.HttpRequester.HttpMethod;
import app.ads.HttpResponse;
import app.ads.SdkLog;

/**
 * Builds ad-server URLs under one host and sends them through the given HttpRequester. Path
 * segments and query values are percent-encoded by Uri.Builder.
 */
public class AdServerClient {

  private static final String DEFAULT_SERVER_URL = "https://adsrv.valvozo.com";

  // The base address can be replaced with this system property (e.g. a local test server). It is
  // read each time a request URL is built.
  private static final String SERVER_URL_PROPERTY = "com.valvozo.android.serverUrl";
  
  private static final String APP_INST_URL = "/app/inst";
  private static final String APP_SESS_URL = "/app/sess";
  private static final String APP_ERR_URL = "/app/err";
  
  private static final String AD_REQ_URL = "/ad/req";
  private static final String AD_CONV_URL = "/ad/cnv";
  private static final String AD_INFO_URL = "/ad/info";
  
  private static final String CT_REC_URL = "/ct/rec";
  private static final String CT_EVT_URL = "/ct/evt";
  
  private HttpRequester client;

  public AdServerClient(HttpRequester client) {
    this.client = client;
  }

  private static String endpoint(String path) {
    return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + path;
  }
  
  /**
   * Performs install request to ad server.
   * @param appPackage is a package name of application.
   * @param deviceId is a unique device identifier.
   * @param paramsJson is a json string sent as the request body
   * @return request result
   */
  public HttpResponse requestInstall(String appPackage, String deviceId, String paramsJson) throws IOException {
    // Package becomes a path segment and device id a query value, e.g. "com.a.b" and "d1" give
    // APP_INST_URL/com.a.b?deviceid=d1.
    String baseUrl = Uri.parse(endpoint(APP_INST_URL)).buildUpon().appendPath(appPackage).appendQueryParameter("deviceid", deviceId).build().toString();
    return client.sendRequest(baseUrl, paramsJson, HttpMethod.POST);
  }

  /**
   * Performs advertisement (Ad) request to ad server.
   * @param appPackage is a package name of application.
   * @param placementName is name of placement.
   * @param deviceId is an unique device identifier.
   * @param videoFormat is an optional ad type, sent as the 'type' parameter
   * @param sessionId is an optional session id, sent as parameter and header
   * @return request result
   */
  public HttpResponse requestAd(String appPackage, String placementName, String deviceId, String videoFormat, String sessionId) throws IOException {
    Uri.Builder ub = Uri.parse(endpoint(AD_REQ_URL)).buildUpon();
    ub.appendQueryParameter("app", appPackage)
        .appendQueryParameter("placement", placementName)
        .appendQueryParameter("deviceid", deviceId);
    // TextUtils.isEmpty skips both null and "", so no empty type or sessionId parameter is ever
    // sent.
    if (!TextUtils.isEmpty(videoFormat)) {
      ub.appendQueryParameter("type", videoFormat);
    }
    if (!TextUtils.isEmpty(sessionId)) {
      ub.appendQueryParameter("sessionId", sessionId);
    }
    String url = ub.build().toString();
    HttpMethod method = HttpMethod.GET;
    // The connection is opened here, not through sendRequest, so a header can be added before
    // HttpResponse reads it. HttpURLConnection rejects new request properties once connected.
    HttpURLConnection connection = client.openConnection(url, method);
    if (!TextUtils.isEmpty(sessionId)) {
      connection.addRequestProperty("CTV-SessionId", sessionId);
      // Only requests that carry a session id bypass the HTTP cache.
      connection.setUseCaches(false);
    }
    SdkLog.log("Requesting " + method.name() + ": " + url);
    // The body is read here once so it can be written to the log before the response is returned.
    HttpResponse response = new HttpResponse(connection);
    String body = response.getBody();
    SdkLog.log("Response " + method.name() + ": " + url + "\n => \n" + response.getResponseCode() + " | " + body);
    return response;
  }

  public HttpResponse fetchUrl(String urlPattern, String deviceId) throws IOException {
    Uri.Builder ub = Uri.parse(urlPattern).buildUpon();
    // deviceid joins any query the pattern already has, e.g. "X?a=1" becomes "X?a=1&deviceid=d1".
    ub.appendQueryParameter("deviceid", deviceId);
    String url = ub.build().toString();
    return client.sendRequest(url, null, HttpMethod.GET);
  }
  
  /**
   * Performs advertisement (Ad) conversion request to ad server.
   * @param appPackage is a package name of application.
   * @param deviceId is a unique device identifier.
   * @param eventId is an unique identification of event type
   * @return request result
   */
  public HttpResponse reportConversion(String appPackage, String deviceId, String eventId) throws IOException {
    // Event id is a path segment and the package is a query value, e.g.
    // AD_CONV_URL/ev7?app=com.a.b&deviceid=d1.
    String url = Uri.parse(endpoint(AD_CONV_URL)).buildUpon().appendPath(eventId).appendQueryParameter("app", appPackage).appendQueryParameter("deviceid", deviceId).build().toString();
    return client.sendRequest(url, null, HttpMethod.GET);
  }

  /**
   * Performs session request to ad server.
   * @see HttpMethod
   * @param appPackage is a package name of application.
   * @param httpMethod is a http method to use for request. It can be one of {@link HttpMethod}
   * @param paramsJson is a json object containing session parameters
   */
  public HttpResponse sendSession(String appPackage, HttpMethod httpMethod, JSONObject paramsJson) throws IOException {
    String url = Uri.parse(endpoint(APP_SESS_URL)).buildUpon().appendPath(appPackage).build().toString();
    // paramsJson must not be null, since its toString is the body. It is sent with whichever
    // method the caller passes.
    return client.sendRequest(url, paramsJson.toString(), httpMethod);
  }

  /**
   * Performs error send request to ad server.
   * @param appPackage is a package name of application.
   * @param paramsJson is a json object containing error parameters
   */
  public HttpResponse sendError(String appPackage, JSONObject paramsJson) throws IOException {
    String url = Uri.parse(endpoint(APP_ERR_URL)).buildUpon().appendPath(appPackage).build().toString();
    // paramsJson must not be null; its toString is the POST body.
    return client.sendRequest(url, paramsJson.toString(), HttpMethod.POST);
  }

  /**
   * Performs Ad info send request to ad server.
   * @param appPackage is a package name of application
   * @param paramsJson is a json object containing Ad info parameters
   */
  public HttpResponse sendAdInfo(String appPackage, JSONObject paramsJson) throws IOException {
    String url = Uri.parse(endpoint(AD_INFO_URL)).buildUpon().appendPath(appPackage).build().toString();
    return client.sendRequest(url, paramsJson.toString(), HttpMethod.POST);
  }

  /**
   * Performs CTV Recommendation request to ad server.
   * @param appPackage is a package name of application.
   * @param placementName is name of placement.
   * @param videoId is an optional video identifier.
   * @param sessionId is an optional session id, sent as a header
   * @return request result
   */
  public HttpResponse fetchRecommendations(String appPackage, String placementName, String videoId, String sessionId) throws IOException {
    Uri.Builder ub = Uri.parse(endpoint(CT_REC_URL)).buildUpon();
    // Package comes first, then placement, e.g. CT_REC_URL/com.a.b/main?videoId=v9 when a video id
    // is given.
    ub.appendPath(appPackage).appendPath(placementName);
    if (!TextUtils.isEmpty(videoId)) {
      ub.appendQueryParameter("videoId", videoId);
    }
    String url = ub.build().toString();
    HttpMethod method = HttpMethod.GET;
    HttpURLConnection connection = client.openConnection(url, method);
    // Unlike requestAd, the session id goes only in the header here and never in the query.
    if (!TextUtils.isEmpty(sessionId)) {
      connection.addRequestProperty("CTV-SessionId", sessionId);
      connection.setUseCaches(false);
    }
    SdkLog.log("Requesting " + method.name() + ": " + url);
    HttpResponse response = new HttpResponse(connection);
    String body = response.getBody();
    SdkLog.log("Response " + method.name() + ": " + url + "\n => \n" + response.getResponseCode() + " | " + body);
    return response;
  }

  /**
   * Performs CTV event send request to ad server.
   * @param appPackage is a package name of application.
   * @param eventName is the event name, sent as a path segment
   * @param paramsJson is a json object containing event parameters
   */
  public HttpResponse sendEvent(String appPackage, String eventName, JSONObject paramsJson) throws IOException {
    // Event name follows the package as its own encoded path segment.
    String url = Uri.parse(endpoint(CT_EVT_URL)).buildUpon().appendPath(appPackage).appendPath(eventName).build().toString();
    return client.sendRequest(url, paramsJson.toString(), HttpMethod.POST);
  }
}
