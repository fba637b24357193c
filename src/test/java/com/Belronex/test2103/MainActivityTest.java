package com.Belronex.test2103;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.crosswalk.engine.XWalkCordovaView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void launch() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    assertSame(activity, MainActivity.getInstance());
    assertTrue(MainActivity.webview instanceof XWalkCordovaView);
    assertSame(activity, shadowOf(MainActivity.webview).getJavascriptInterface("Event"));
    assertEquals(100, MainActivity.webview.getSettings().getTextZoom());
    assertEquals("file:///android_asset/www/index.html", shadowOf(MainActivity.webview).getLastLoadedUrl());
    assertNotNull(activity.getAssets().open("www/index.html"));
    assertTrue(MainActivity.isInForeground);
  }
}
