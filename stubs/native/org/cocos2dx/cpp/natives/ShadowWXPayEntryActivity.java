/*
 * Stand-in for the game's C++ side (stubs/native), which is not here: under Robolectric it takes the
 * native pay callback of WXPayEntryActivity, prints each call and keeps it in a list that a run reads.
 */
package org.cocos2dx.cpp.natives;

import com.drarelin.shanchengmj.wxapi.WXPayEntryActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(WXPayEntryActivity.class)
public class ShadowWXPayEntryActivity extends ShadowActivity {
  /** Each call as "OnWXPayResult(result, text)", oldest first. */
  public static final List<String> calls = new ArrayList<>();

  @Implementation
  protected static void OnWXPayResult(int iResult, String strMsg) {
    ShadowWXEntryActivity.record(calls, "OnWXPayResult", iResult, strMsg);
  }
}
