// Stand-in for Crosswalk's XWalkPreferences: the Crosswalk runtime is served by no registry here.
// It only keeps the values that the app sets.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
  private static final Map<String, Boolean> values = new HashMap<String, Boolean>();

  public static void setValue(String key, boolean value) {
    values.put(key, value);
  }
}
