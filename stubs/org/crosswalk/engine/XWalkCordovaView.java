// Stand-in for Crosswalk's XWalkCordovaView: the Crosswalk runtime is served by no registry here,
// so this is Cordova's own system web view under Crosswalk's name.
package org.crosswalk.engine;

import android.content.Context;

import org.apache.cordova.engine.SystemWebView;

public class XWalkCordovaView extends SystemWebView {
  public XWalkCordovaView(Context context) {
    super(context);
  }
}
