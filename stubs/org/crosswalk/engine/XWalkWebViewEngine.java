// Stand-in for Crosswalk's XWalkWebViewEngine: the Crosswalk runtime is served by no registry here,
// so this is Cordova's system engine built on an XWalkCordovaView. Cordova creates it by reflection
// when config.xml names it as the webView preference.
package org.crosswalk.engine;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

public class XWalkWebViewEngine extends SystemWebViewEngine {
  public XWalkWebViewEngine(Context context, CordovaPreferences preferences) {
    super(new XWalkCordovaView(context), preferences);
  }
}
