package com.drarelin.shanchengmj.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.natives.ShadowWXEntryActivity;
import org.cocos2dx.cpp.natives.ShadowWXPayEntryActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the program does, with a clean WeChat stand-in and native side. */
@RunWith(RobolectricTestRunner.class)
public abstract class WeChatTestBase {
  /** The lowest WeChat API level that share and login accept. */
  static final int SHARE_API = 0x21020001;

  ActivityController<AppActivity> game;

  @Before
  public void startGame() {
    WXEntryActivity.api = null;
    WXAPIStandIn.sentToWeChat.clear();
    ShadowWXEntryActivity.calls.clear();
    ShadowWXPayEntryActivity.calls.clear();
    game = Robolectric.buildActivity(AppActivity.class).setup();
  }

  void installWeChat(int supportApi) {
    PackageInfo info = new PackageInfo();
    info.packageName = WXAPIStandIn.WECHAT_PACKAGE;
    info.versionCode = supportApi;
    shadowOf(game.get().getPackageManager()).installPackage(info);
  }

  /** An intent such as WeChat sends back with an answer of this type and code. */
  static Intent answer(int type, int errCode) {
    return new Intent()
        .putExtra(WXAPIStandIn.EXTRA_RESP_TYPE, type)
        .putExtra(WXAPIStandIn.EXTRA_ERR_CODE, errCode);
  }

  /** WeChat opens the entry activity with this answer; the activity must finish. */
  static void deliver(Intent intent) {
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    assertTrue(entry.isFinishing());
  }
}
