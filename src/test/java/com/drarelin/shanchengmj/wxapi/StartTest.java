/*
 * Checks that setting up the game activity makes it AppActivity.mainInstance and readies
 * WXEntryActivity, so that a text share made right after start reaches WeChat.
 */
package com.drarelin.shanchengmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;

/** The start, and the text share that the game can make once it has started. */
public class StartTest extends WeChatTestBase {
  @Test
  public void launchingTheGameMakesTheSendersUsable() {
    assertSame(game.get(), AppActivity.mainInstance);
    installWeChat(SHARE_API);

    WXEntryActivity.sendTextToWX("hi");

    assertEquals(1, WXAPIStandIn.sentToWeChat.size());
    SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIStandIn.sentToWeChat.get(0);
    // The same text is expected both in the text object and as the message description.
    assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
    assertEquals("hi", req.message.description);
  }
}
