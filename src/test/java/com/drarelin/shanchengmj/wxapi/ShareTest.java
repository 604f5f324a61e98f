/*
 * Checks each share sender of WXEntryActivity: a link with an asset thumbnail, a screenshot given
 * as a file name and a screenshot given as bytes. Each builds a SendMessageToWX.Req whose scene
 * follows the first argument, 0 for a chat and 1 for the timeline, and the tests read that request
 * from WXAPIStandIn. Screenshots are expected to be shrunk until their JPEG fits in 256 KB and to
 * carry a 110 by 110 thumbnail. WeChat's answers and the early failures are expected to reach the
 * game as onShareWXResult calls.
 */
package com.drarelin.shanchengmj.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.cocos2dx.cpp.natives.ShadowWXEntryActivity;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class ShareTest extends WeChatTestBase {
  /**
   * Exactly one request is expected, so a share that sends twice, or not at all, fails here.
   */
  private static SendMessageToWX.Req sentRequest() {
    assertEquals(1, WXAPIStandIn.sentToWeChat.size());
    return (SendMessageToWX.Req) WXAPIStandIn.sentToWeChat.get(0);
  }

  /**
   * The thumbnail is expected to be 110 by 110 whatever the size of its source.
   */
  private static void assertThumbnail(byte[] thumbData) {
    Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
    assertEquals(110, thumb.getWidth());
    assertEquals(110, thumb.getHeight());
  }

  /** A screenshot whose JPEG is well over 256 KB, encoded as PNG. */
  private static byte[] screenshotPng() {
    // The fixed seed gives the same pixels on each run. Random opaque colours compress poorly,
    // which keeps the JPEG large.
    Random random = new Random(7);
    int[] pixels = new int[1000 * 800];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = 0xff000000 | random.nextInt(0x1000000);
    }
    Bitmap bmp = Bitmap.createBitmap(pixels, 1000, 800, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private static void assertScreenshotSent(SendMessageToWX.Req req, int scene) {
    assertEquals(scene, req.scene);
    assertEquals("score", req.message.title);
    Bitmap image = ((WXImageObject) req.message.mediaObject).image;
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    // The image is re-encoded at quality 85 to check the size bound. A width below 1000 shows it
    // was scaled down, not only recompressed.
    image.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
    assertTrue(jpeg.size() <= 256 * 1024);
    assertTrue(image.getWidth() < 1000);
    assertThumbnail(req.message.thumbData);
  }

  @Test
  public void linkWithAssetThumbnailGoesToAChat() {
    installWeChat(SHARE_API);

    // First argument 0 selects a chat; the URL, title and description are expected to pass through
    // unchanged.
    WXEntryActivity.sendLinkImageToWX(0, "share_thumb.png", "https://example.com/room/1", "Join", "Room 1");

    SendMessageToWX.Req req = sentRequest();
    assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    assertEquals("https://example.com/room/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    assertEquals("Join", req.message.title);
    assertEquals("Room 1", req.message.description);
    assertThumbnail(req.message.thumbData);
  }

  @Test
  public void screenshotFileIsCopiedScaledAndPostedToTheTimeline() throws Exception {
    installWeChat(SHARE_API);
    byte[] png = screenshotPng();
    // The screenshot is written to the game's files directory, where the sender is expected to
    // find it by name.
    try (FileOutputStream out = new FileOutputStream(new File(game.get().getFilesDir(), "shot.png"))) {
      out.write(png);
    }

    WXEntryActivity.sendScreenShotFileToWX(1, "shot.png", "score");

    // The file is expected to be copied byte for byte to external storage under the same name.
    File copy = new File(Environment.getExternalStorageDirectory(), "shot.png");
    assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
    assertScreenshotSent(sentRequest(), SendMessageToWX.Req.WXSceneTimeline);
  }

  @Test
  public void screenshotBytesAreScaledAndSentToAChat() {
    installWeChat(SHARE_API);
    byte[] png = screenshotPng();

    WXEntryActivity.sendScreenShotDataToWX(0, png, png.length, "score");

    assertScreenshotSent(sentRequest(), SendMessageToWX.Req.WXSceneSession);
  }

  @Test
  public void emptyScreenshotIsReportedAsAFailedShare() {
    installWeChat(SHARE_API);

    // Zero bytes give no image, so the test expects -3 and nothing sent.
    WXEntryActivity.sendScreenShotDataToWX(0, new byte[0], 0, "t");

    assertEquals(Arrays.asList("onShareWXResult(-3, 读取截图失败)"), ShadowWXEntryActivity.calls);
    assertTrue(WXAPIStandIn.sentToWeChat.isEmpty());
  }

  @Test
  public void weChatsAnswerReachesTheGame() {
    // Each errCode maps to one share result. For -2 the expected list also holds a login cancel
    // call.
    int[] codes = {0, -2, -4, -5};
    String[][] expected = {
      {"onShareWXResult(1, 分享成功)"},
      {"onShareWXResult(-3, 取消分享)", "onLoginInResult(-4, 取消登录)"},
      {"onShareWXResult(-3, 分享被拒)"},
      {"onShareWXResult(-3, 非成功回应-5)"},
    };
    for (int i = 0; i < codes.length; i++) {
      ShadowWXEntryActivity.calls.clear();
      deliver(answer(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, codes[i]));
      assertEquals(Arrays.asList(expected[i]), ShadowWXEntryActivity.calls);
    }
  }

  @Test
  public void missingOrOldWeChatIsReported() {
    // Even an empty or absent screenshot reports -1 when WeChat is absent, so the WeChat check
    // comes before any file or byte failure.
    Runnable[] senders = {
      () -> WXEntryActivity.sendLinkImageToWX(0, "share_thumb.png", "u", "t", "d"),
      () -> WXEntryActivity.sendTextToWX("hi"),
      () -> WXEntryActivity.sendScreenShotFileToWX(0, "none.png", "t"),
      () -> WXEntryActivity.sendScreenShotDataToWX(0, new byte[0], 0, "t"),
    };
    for (Runnable send : senders) {
      send.run();
    }
    // One level below SHARE_API every sender reports -2 instead, and neither round sends anything
    // to WeChat.
    installWeChat(SHARE_API - 1);
    for (Runnable send : senders) {
      send.run();
    }
    assertEquals(Arrays.asList(
        "onShareWXResult(-1, 尚未安装微信)", "onShareWXResult(-1, 尚未安装微信)",
        "onShareWXResult(-1, 尚未安装微信)", "onShareWXResult(-1, 尚未安装微信)",
        "onShareWXResult(-2, 当前微信版本不支持分享)", "onShareWXResult(-2, 当前微信版本不支持分享)",
        "onShareWXResult(-2, 当前微信版本不支持分享)", "onShareWXResult(-2, 当前微信版本不支持分享)"),
        ShadowWXEntryActivity.calls);
    assertTrue(WXAPIStandIn.sentToWeChat.isEmpty());
  }
}
