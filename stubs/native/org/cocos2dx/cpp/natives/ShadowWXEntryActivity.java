/*
 * Stand-in for the game's C++ side (stubs/native), which is not here: under Robolectric it takes the
 * native callbacks of WXEntryActivity, prints each call and keeps it in a list that a run reads.
 */
package org.cocos2dx.cpp.natives;

import com.drarelin.shanchengmj.wxapi.WXEntryActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(WXEntryActivity.class)
public class ShadowWXEntryActivity extends ShadowActivity {
  /** Each call as "name(result, text)", oldest first. */
  public static final List<String> calls = new ArrayList<>();

  static void record(List<String> calls, String name, int result, String text) {
    String call = name + "(" + result + ", " + text + ")";
    System.out.println("native " + call);
    calls.add(call);
  }

  @Implementation
  protected static void onLoginInResult(int iRes, String strReturn) {
    record(calls, "onLoginInResult", iRes, strReturn);
  }

  @Implementation
  protected static void onShareWXResult(int iRes, String strReturn) {
    record(calls, "onShareWXResult", iRes, strReturn);
  }
}
