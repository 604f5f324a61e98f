/*
 * Drives login through WXEntryActivity with WeChat installed at chosen API levels, reading the
 * requests that WXAPIStandIn captures and the native calls that ShadowWXEntryActivity records. An
 * answer is delivered by opening the entry activity with an intent whose extras carry errCode,
 * code and state. The tests expect result 2 with the code only for a successful answer whose state
 * matches the latest unused login. Every other case is expected to give a negative result.
 */
package com.drarelin.shanchengmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.cocos2dx.cpp.natives.ShadowWXEntryActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LoginTest extends WeChatTestBase {
  /**
   * Takes the last element because a test may start several logins, and each one appends its
   * request to the same list.
   */
  private static SendAuth.Req login() {
    WXEntryActivity.WXLoginIn();
    return (SendAuth.Req) WXAPIStandIn.sentToWeChat.get(WXAPIStandIn.sentToWeChat.size() - 1);
  }

  /**
   * The state is echoed back here, and the game decides on it whether the code is accepted.
   */
  private static Intent okAnswer(String code, String state) {
    return answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_OK)
        .putExtra(WXAPIStandIn.EXTRA_CODE, code)
        .putExtra(WXAPIStandIn.EXTRA_STATE, state);
  }

  @Test
  public void loginPassesWeChatsCodeToTheGame() {
    installWeChat(SHARE_API);

    SendAuth.Req req = login();
    assertEquals("snsapi_userinfo", req.scope);
    // The state is expected to be 32 lowercase hex characters.
    assertTrue(req.state.matches("[0-9a-f]{32}"));

    deliver(okAnswer("CODE-1", req.state));
    assertEquals(Arrays.asList("onLoginInResult(2, CODE-1)"), ShadowWXEntryActivity.calls);
  }

  @Test
  public void onlyTheLatestStatePassesAndErrorsAreReported() {
    // With no login started there is nothing to match, so this first answer is expected to give
    // -4.
    deliver(okAnswer("CODE-0", "no login pending"));
    // With WeChat absent the login reports -1, and one level below SHARE_API it reports -2.
    WXEntryActivity.WXLoginIn();
    installWeChat(SHARE_API - 1);
    WXEntryActivity.WXLoginIn();
    installWeChat(SHARE_API);
    SendAuth.Req first = login();
    SendAuth.Req latest = login();
    assertNotEquals(first.state, latest.state);
    // Both CODE-1 and CODE-2 are expected to fail with -4. Once the mismatched answer has come,
    // even the latest state no longer passes, so a new login is needed.
    deliver(okAnswer("CODE-1", first.state));
    deliver(okAnswer("CODE-2", latest.state));
    SendAuth.Req used = login();
    // A new login's state passes once, and the same answer sent again fails, so each state serves
    // one answer.
    deliver(okAnswer("CODE-3", used.state));
    deliver(okAnswer("CODE-4", used.state));
    assertEquals(Arrays.asList(
        "onLoginInResult(-4, 登录校验失败)",
        "onLoginInResult(-1, 尚未安装微信)",
        "onLoginInResult(-2, 当前微信版本不支持登录)",
        "onLoginInResult(-4, 登录校验失败)",
        "onLoginInResult(-4, 登录校验失败)",
        "onLoginInResult(2, CODE-3)",
        "onLoginInResult(-4, 登录校验失败)"), ShadowWXEntryActivity.calls);

    ShadowWXEntryActivity.calls.clear();
    // Cancel and deny answers carry no code. Each is expected to show a toast and give -4, and an
    // unknown code such as -1 is appended to the message.
    deliver(answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_USER_CANCEL));
    assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
    deliver(answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_AUTH_DENIED));
    assertEquals("登录被拒", ShadowToast.getTextOfLatestToast());
    deliver(answer(ConstantsAPI.COMMAND_SENDAUTH, -1));
    assertEquals(Arrays.asList(
        "onLoginInResult(-4, 取消登录)",
        "onLoginInResult(-4, 登录被拒)",
        "onLoginInResult(-4, 非成功回应-1)"), ShadowWXEntryActivity.calls);
  }
}
