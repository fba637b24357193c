/*
 * Robolectric tests that run MainActivity through its lifecycle and check its outputs: the
 * JavaScript it evaluates in the web view, the JSON it queues, the messages it hands to plugins,
 * and its static helpers. Most tests call start, which keeps the activity's controller in a field
 * so later pause, stop, restart and newIntent calls reach the same activity. pushed and event let
 * a test compare the action pushed to app_pendingActions with the expected handler call. The
 * static webview, jsonQueue and isInForeground are read directly after each step.
 */
package com.Belronex.test2103;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsPromptResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.crosswalk.engine.XWalkCordovaView;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The URL the activity is expected to load, also given to the bridge prompt as the page it came
   * from.
   */
  private static final String START_PAGE = "file:///android_asset/www/index.html";
  private ActivityController<MainActivity> controller;

  // Launches MainActivity and enables Cordova's JavaScript bridge as the start page's cordova.js does.
  private MainActivity start(Intent intent) {
    // setup runs create, start and resume, so the web view and its chrome client exist before the
    // cast below.
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    ((SystemWebChromeClient) MainActivity.webview.getWebChromeClient())
        .onJsPrompt(MainActivity.webview, START_PAGE, "", "gap_init:3", new JsPromptResult(result -> {}));
    return controller.get();
  }

  private static String lastJs() {
    // Only the most recent script is kept, so a test can compare it before and after a call to
    // show that nothing new was sent.
    return shadowOf(MainActivity.webview).getLastEvaluatedJavascript();
  }

  // The action that the last JavaScript sent pushes to app_pendingActions.
  private static String pushed() throws Exception {
    String js = lastJs();
    // Reads one JSON string literal starting right after the first "push(" (five characters). This
    // undoes its escapes and ignores the trailing ");". For example, push("a\"b"); gives a"b.
    return (String) new JSONTokener(js.substring(js.indexOf("push(") + 5)).nextValue();
  }

  /**
   * payload is inserted as raw text, so it must already be JSON, and isLaunch prints as true or
   * false.
   */
  private static String event(String type, boolean isLaunch, String payload) {
    return "ai.LaunchAndNotificationHandler.handleAction({\"action_type\":\"" + type + "\",\"is_launch\":"
        + isLaunch + ",\"payload\":" + payload + "});";
  }

  @Test
  public void launch() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertSame(activity, MainActivity.getInstance());
    assertTrue(MainActivity.webview instanceof XWalkCordovaView);
    assertSame(activity, shadowOf(MainActivity.webview).getJavascriptInterface("Event"));
    // Text zoom is pinned at 100 percent rather than following the system font scale.
    assertEquals(100, MainActivity.webview.getSettings().getTextZoom());
    assertEquals(START_PAGE, shadowOf(MainActivity.webview).getLastLoadedUrl());
    assertNotNull(activity.getAssets().open("www/index.html"));
    assertTrue(MainActivity.isInForeground);
  }

  @Test
  public void openByUrl() throws Exception {
    start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/0")));
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open/1")));
    // One url.open entry is queued for the launch intent and one for the new intent, in arrival
    // order.
    assertEquals(2, MainActivity.jsonQueue.size());
    for (int i = 0; i < 2; i++) {
      assertEquals(new JSONObject("{\"id\":\"AndroidApp\",\"event\":\"url.open\",\"data\":{\"url\":\"app://open/" + i
          + "\"}}").toString(), MainActivity.jsonQueue.get(i).toString());
    }
  }

  @Test
  public void openFromGeofenceNotification() throws Exception {
    start(null);
    // Pausing and stopping puts the activity in the background, so the next intent is reported
    // with is_launch true.
    controller.pause().stop();
    controller.newIntent(new Intent().putExtra("geofenceMessage", "Near").putExtra("geofenceId", "r1"));
    assertEquals(event("geofence_notification", true, "{\"notification_region_id\":\"r1\"}"), pushed());
    // An intent without geofence extras becomes a standard action with an empty payload.
    controller.newIntent(new Intent());
    assertEquals(event("standard", true, "{}"), pushed());
  }

  @Test
  public void geofenceWhileRunning() throws Exception {
    MainActivity activity = start(null);
    activity.geofenceNotifyUser("r1");
    assertEquals(event("geofence_notification", false, "{\"notification_region_id\":\"r1\"}"), pushed());
    controller.pause().stop();
    String sent = lastJs();
    // While stopped, notifying evaluates no script. The region is kept and reported as a launch at
    // the next intent.
    activity.geofenceNotifyUser("r2");
    assertEquals(sent, lastJs());
    controller.newIntent(new Intent());
    assertEquals(event("geofence_notification", true, "{\"notification_region_id\":\"r2\"}"), pushed());
  }

  @Test
  public void notifyUser() throws Exception {
    MainActivity activity = start(null);
    // From another thread, Cordova sends the statements to the web view together.
    Thread thread = new Thread(() -> activity.notifyUser("Hi \"you\""));
    thread.start();
    thread.join();
    // Runs the main-thread work that the other thread posted, before the last script is read.
    shadowOf(Looper.getMainLooper()).idle();
    String push = "app_pendingActions.push(\"window.plugins.LocalNotification.alert(\\\"Hi \\\\\\\"you\\\\\\\"\\\")\");";
    // The message is escaped twice: once inside the alert call and once as the pushed string
    // literal.
    assertEquals("try{" + push + "}finally{try{processAppPendingActions();}finally{" + push + "}}", lastJs());
  }

  @Test
  public void foregroundTracking() {
    start(null);
    controller.pause();
    assertFalse(MainActivity.isInForeground);
    controller.resume();
    assertTrue(MainActivity.isInForeground);
    controller.pause().stop();
    assertFalse(MainActivity.isInForeground);
    // restart runs restart, start and resume, so the flag becomes true again.
    controller.restart();
    assertTrue(MainActivity.isInForeground);
  }

  @Test
  public void runJsPluginHandOff() throws Exception {
    MainActivity activity = start(null);
    List<String> messages = new ArrayList<String>();
    // appView is private, so it is read by reflection to register a recording plugin.
    CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
    appView.getPluginManager().addService(new PluginEntry("Recorder", new CordovaPlugin() {
      @Override
      public Object onMessage(String id, Object data) {
        messages.add(id + " " + data);
        return null;
      }
    }));
    JSONObject json = new JSONObject("{\"a\":1}");
    String sent = "{\"id\":\"AndroidApp\",\"event\":\"sendJson\",\"data\":{\"a\":1}}";
    activity.sendJavascriptObject(json);
    activity.sendJson("not json");
    activity.sendJson("{\"a\":1}");
    activity.sendJsonObject(json);
    // Before the plugin is marked loaded, sends are held. "not json" is dropped, so the JSON queue
    // ends up with only two entries.
    assertTrue(messages.isEmpty());
    activity.setRunJsPluginLoaded();
    // The second call flushes nothing more: each queue is handed off exactly once.
    activity.setRunJsPluginLoaded();
    activity.sendJavascriptObject(json);
    activity.sendJson("{\"a\":1}");
    activity.sendJsonObject(json);
    // sendJson wraps its data in the AndroidApp sendJson envelope, while sendJsonObject passes the
    // object unchanged.
    assertEquals(Arrays.asList("setJsQueue [{\"a\":1}]", "setJsonQueue [" + sent + ", {\"a\":1}]",
        "runJavascriptInJsApp {\"a\":1}", "sendJsonToJsApp " + sent, "sendJsonToJsApp {\"a\":1}"), messages);
  }

  @Test
  public void jsonForExtras() throws Exception {
    Map<String, String> data = new HashMap<String, String>();
    data.put("aps", "{\"b\":2}");
    // Only the "extras" entry is parsed, so a map holding just "aps" yields an empty object.
    assertEquals("{}", MainActivity.getJsonForExtras(data).toString());
    data.put("extras", "{\"a\":1}");
    assertEquals("{\"a\":1}", MainActivity.getJsonForExtras(data).toString());
  }

  @Test
  public void bundleToString() {
    Bundle bundle = new Bundle();
    bundle.putString("key", "value");
    assertEquals("Bundle{ key => value; }Bundle", MainActivity.bundle2string(bundle));
    // A null bundle gives null rather than an empty description.
    assertNull(MainActivity.bundle2string(null));
  }
}
