/*
 * Hosts the Cordova web app in a Crosswalk view and forwards launch intents, geofence alerts and
 * opened URLs to the JavaScript layer. Static fields hold one pending native action (type, launch
 * flag, payload). sendFrameworkNativeEvent turns that action into a JS handler call and then
 * resets it. Messages for the JS app wait in jsQueue and jsonQueue until setRunJsPluginLoaded
 * posts both lists to the plugin manager; later sends go straight through postMessage. onCreate
 * must create the queues before processIntentData runs, because that path may add to jsonQueue.
 */
package com.Belronex.test2103;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity{
  public static String launch_type;
  public static String launch_notification;

  public static String native_action_type  = "standard"; // Types: 'standard', 'geofence_notification'
  public static boolean native_action_is_launch = true;
  public static JSONObject native_action_payload = new JSONObject(); // Varies by the native action type
  /**
   * Kept up to date by the lifecycle callbacks; geofenceNotifyUser checks it to decide whether to
   * send the event at once.
   */
  public static boolean isInForeground = false;

  private static MainActivity instance = null; // Reference to the MainActivity instance
  public static org.crosswalk.engine.XWalkCordovaView webview = null;
  public static boolean runJsPluginLoaded = false;
  /**
   * Each queue holds messages only until setRunJsPluginLoaded runs, and is null after that.
   */
  public static ArrayList<JSONObject> jsQueue = null;
  public static ArrayList<JSONObject> jsonQueue = null;

  /**
   * Each new activity replaces the static instance, so getInstance returns the most recently
   * constructed one.
   */
  public MainActivity(){
    instance = this;
  }

  public static MainActivity getInstance() {
    return instance;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Starting each create with fresh queues and a cleared flag means messages sent before the
    // plugin reports in are buffered, not posted.
    runJsPluginLoaded = false;
    jsQueue = new ArrayList<JSONObject>();
    jsonQueue = new ArrayList<JSONObject>();

    org.xwalk.core.XWalkPreferences.setValue("animatable-xwalk-view", false);
    super.onCreate(savedInstanceState);
    isInForeground = true;

    super.init();

    // This cast throws ClassCastException unless the engine's view is an XWalkCordovaView.
    MainActivity.webview = (org.crosswalk.engine.XWalkCordovaView) appView.getEngine().getView();

    MainActivity.webview.addJavascriptInterface(this, "Event");
    // Pins text zoom at 100 percent.
    MainActivity.webview.getSettings().setTextZoom(100);

    loadUrl(launchUrl);

    // Reset native action type
    this.sendJavascript("app_pendingActions=[];");
    // Clears any action left in the static fields, so the intent handled below starts from the
    // defaults.
    native_action_type = "standard";
    native_action_is_launch = true;
    native_action_payload = new JSONObject();

    // The following code should be at the end of onCreate as it invokes the JS and Web Layer.
    Intent intent = getIntent();
    if(intent != null) { // Dont process missing intents
      setIntent(intent);
      processIntentData();
    }

  }

  // Invoked when the already running activity receives a new intent.
  @Override
  protected void onNewIntent(Intent intent) {
    native_action_is_launch = true;

    super.onNewIntent(intent);

    setIntent(intent);
    processIntentData();
  }

  /**
   * A geofenceMessage extra turns the pending action into geofence_notification, with geofenceId
   * as notification_region_id. The framework event is then sent. URI data additionally yields, for
   * example, {"id":"AndroidApp","event":"url.open","data":{"url":"<uri>"}}, which is queued until
   * the plugin has loaded.
   */
  private void processIntentData() {
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if(extras != null) {
      if(extras.containsKey("geofenceMessage")) {
        native_action_type = "geofence_notification";
        JSONObject extrasObj = new JSONObject();
        try {
          extrasObj.put("notification_region_id", extras.getString("geofenceId"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        native_action_payload = extrasObj;
      }
    }

    Uri data = intent.getData();

    // Always go through the native events lifecycle, regardless whether data is null or not
    sendFrameworkNativeEvent();

    if (data != null) {
      // initiate the application from a URI. In this case call url.open service with event information
      JSONObject json = new JSONObject();
      JSONObject urlJson = new JSONObject();

      try {
        urlJson.put("url", data.toString());

        json.put("id", "AndroidApp");
        json.put("event", "url.open");
        json.put("data", urlJson);
      } catch (JSONException e) {
        e.printStackTrace();
        Log.v("MainActivity", "JSON exception!");
        Log.v("MainActivity", e.getMessage());
        return;
      }

      sendJsonObject(json);
    }
  }

  /**
   * Returns null for a null bundle and "Bundle{ }Bundle" for an empty one. A key a holding 1 gives
   * "Bundle{ a => 1; }Bundle".
   */
  public static String bundle2string(Bundle bundle){
    if(bundle == null) {
      return null;
    }
    String string = "Bundle{";
    for (String key : bundle.keySet()) {
      string += " " + key + " => " + bundle.get(key) + ";";
    }
    string += " }Bundle";
    return string;
  }

  public void notifyUser(String msg){
    // The alert call is quoted twice: once as the JS argument and once as a string literal in
    // app_pendingActions, which processAppPendingActions consumes.
    String js = String.format("window.plugins.LocalNotification.alert(%s)", JSONObject.quote(msg));
    sendJavascript("app_pendingActions.push(" + JSONObject.quote(js) + ");");
    sendJavascript("processAppPendingActions();");
    sendJavascript("app_pendingActions.push(" + JSONObject.quote(js) + ");");
  }

  /**
   * In the foreground the event goes out immediately with is_launch false. Otherwise it waits in
   * the static fields for the next sendFrameworkNativeEvent, which a new intent triggers; onCreate
   * clears it instead.
   */
  public void geofenceNotifyUser(String id){
    native_action_type = "geofence_notification";
    JSONObject extrasObj = new JSONObject();
    try {
      extrasObj.put("notification_region_id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    native_action_payload = extrasObj;
    if (isInForeground) {
      native_action_is_launch = false;
      sendFrameworkNativeEvent();
    }
  }


  protected void onResume(){
    super.onResume();
    isInForeground = true;
  }

  public void onStart() {
    super.onStart();
    isInForeground = true;
  }

  public void onPause(){
    super.onPause();
    isInForeground = false;
  }

  public void onRestart() {
    super.onPause();
    isInForeground = true;
    super.onRestart();
  }

  public void onStop() {
    super.onStop();
    isInForeground = false;
  }

  /**
   * Runs only once. It hands both buffered lists to the plugin manager, then drops them, so later
   * sends must take the postMessage branch.
   */
  public void setRunJsPluginLoaded() {
    if (!runJsPluginLoaded) {
      runJsPluginLoaded = true;
      appView.getPluginManager().postMessage("setJsQueue", jsQueue);
      appView.getPluginManager().postMessage("setJsonQueue", jsonQueue);
      jsQueue = null;
      jsonQueue = null;
    }
  }

  /**
   * Parses each map value as a JSON object and returns the one under "extras". For example,
   * {"extras": "{\"a\":1}"} returns {"a":1}. A missing "extras" key returns an empty object. A
   * value that is not an object logs an error and stops parsing at that key.
   */
  public static JSONObject getJsonForExtras(Map<String, String> data) {
    JSONObject response = new JSONObject();
    try {
      Set<String> keyset =  data.keySet();
      Iterator<String> i = keyset.iterator();
      while (i.hasNext()) {
        String key = i.next();
        response.put(key, new JSONObject(data.get(key)));
      }
    } catch (JSONException e) {
      Log.e(TAG, e.getMessage());
    }

    JSONObject extras;
    try {
      extras =  (JSONObject) response.get("extras");
    } catch (JSONException e) {
      e.printStackTrace();
      extras = new JSONObject();
    }
    return extras;
  }

  /***
   * Asks the JS Layer to run its own LaunchAndNotificationHandler.handleAction().
   */
  public void sendFrameworkNativeEvent() {
    // Each put has its own guard, so a failure on one field still lets the others in.
    JSONObject event = new JSONObject();
    try {
      event.put("action_type", native_action_type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      event.put("is_launch", native_action_is_launch);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      event.put("payload", native_action_payload);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    String eventString = event.toString();
    String action = "ai.LaunchAndNotificationHandler.handleAction(" + eventString + ");";
    // Clearing app_pendingActions first leaves this event as the only pending action. It runs now
    // only if app_ready is true; otherwise it waits for the JS side to process the list.
    sendJavascript("app_pendingActions=[]; app_pendingActions.push(" + JSONObject.quote(action) + "); if( typeof(app_ready) !== 'undefined' && app_ready === true ) { processAppPendingActions(); }");

    // Reset native action globals after the event has been sent to the lifecycle
    native_action_type  = "standard";
    native_action_is_launch = true;
    native_action_payload = new JSONObject();
  }

  public void sendJavascript(String statement) {
    appView.sendJavascript(statement);
  }

  public void sendJavascriptObject(JSONObject json) {
    // Same route as sendJsonObject, but on the JS-running channel and queue.
    if (runJsPluginLoaded) {
      appView.getPluginManager().postMessage("runJavascriptInJsApp", json);
    } else {
      jsQueue.add(json);
    }
  }

  /**
   * @param jsonStr A string to send in JSON
   */
  public void sendJson(String jsonStr) {
    // Wraps the parsed string. For example, "{\"k\":1}" becomes
    // {"id":"AndroidApp","event":"sendJson","data":{"k":1}}. Input that is not a JSON object is
    // dropped after the stack trace, and nothing is sent or queued.
    JSONObject json = new JSONObject();
    try {
      json.put("id", "AndroidApp");
      json.put("event", "sendJson");
      json.put("data", new JSONObject(jsonStr));
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }
    if (runJsPluginLoaded) {
      appView.getPluginManager().postMessage("sendJsonToJsApp", json);
    } else {
      jsonQueue.add(json);
    }
  }

  /**
   * @param json A JSON formatted JSONObject
   */
  public void sendJsonObject(JSONObject json) {
    // Sends the object as given, without the id and event wrapper that sendJson adds.
    if (runJsPluginLoaded) {
      appView.getPluginManager().postMessage("sendJsonToJsApp", json);
    } else {
      jsonQueue.add(json);
    }
  }


}
