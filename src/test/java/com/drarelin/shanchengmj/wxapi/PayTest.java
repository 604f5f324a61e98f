/*
 * Runs a payment from the game's Pay call through WXPayEntryActivity to WeChat and back, with
 * WeChat installed at chosen API levels. Pay starts the pay page from the game activity, and
 * creating that page hands a PayReq to WXAPIStandIn. An answer of type 5, opened on the same page,
 * becomes an OnWXPayResult call recorded by ShadowWXPayEntryActivity, and success returns the
 * order number. The last part reads System.out to follow a timed check that starts when the game
 * resumes.
 */
package com.drarelin.shanchengmj.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.cocos2dx.cpp.natives.ShadowWXPayEntryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PayTest extends WeChatTestBase {
  /** The lowest WeChat API level that pays. */
  private static final int PAY_API = 570425345;
  /**
   * Answer type of a payment, the same number that PayReq.getType returns.
   */
  private static final int PAY_RESPONSE = 5;
  /**
   * Order JSON as the game passes it: its fields fill the PayReq, and orderNum is what a
   * successful payment reports.
   */
  private static final String ORDER = "{\"appid\":\"wx1\",\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\","
      + "\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"sign\":\"s1\",\"timestamp\":\"1700000000\","
      + "\"orderNum\":\"order-42\"}";

  /** Opens the pay page as the game or WeChat does; the page must finish. */
  private static void open(Intent intent) {
    WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get();
    assertTrue(page.isFinishing());
  }

  /** Pay as the game calls it, and the pay page that it starts from the game. */
  private Intent pay(String order) {
    WXPayEntryActivity.Pay(order);
    // Null when Pay starts no page, as with an order that lacks orderNum.
    return shadowOf(game.get()).getNextStartedActivity();
  }

  /**
   * The pay page and its timed check report only by printing. The old stream is restored in
   * finally so that a failing run cannot leave output captured.
   */
  private static String printedDuring(Runnable run) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      run.run();
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void payRunsFromTheOrderToWeChatsAnswer() {
    installWeChat(PAY_API);

    Intent payPage = pay(ORDER);
    assertEquals(WXPayEntryActivity.class.getName(), payPage.getComponent().getClassName());
    open(payPage);

    assertEquals(1, WXAPIStandIn.sentToWeChat.size());
    PayReq req = (PayReq) WXAPIStandIn.sentToWeChat.get(0);
    // The order's appid wx1 is not used; the request carries the app's own id.
    assertEquals("YOUR_WX_APP_ID", req.appId);
    assertEquals("p1", req.partnerId);
    assertEquals("pre1", req.prepayId);
    assertEquals("n1", req.nonceStr);
    assertEquals("1700000000", req.timeStamp);
    assertEquals("Sign=WXPay", req.packageValue);
    assertEquals("s1", req.sign);
    assertEquals("打开微信成功", ShadowToast.getTextOfLatestToast());

    // errCode 0 is expected to give result 1 together with the order number.
    open(answer(PAY_RESPONSE, 0));
    assertEquals(Arrays.asList("OnWXPayResult(1, order-42)"), ShadowWXPayEntryActivity.calls);
  }

  @Test
  public void errorsAnswersAndTheWatchdog() {
    // Renaming the orderNum key is expected to stop Pay from starting any page.
    assertNull(pay(ORDER.replace("orderNum", "order")));

    // With WeChat absent the page reports -1, and one level below PAY_API it reports -2, each with
    // a toast.
    open(pay(ORDER));
    assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
    installWeChat(PAY_API - 1);
    open(pay(ORDER));
    assertEquals("微信版本过低,不支持支付", ShadowToast.getTextOfLatestToast());
    installWeChat(PAY_API);
    open(pay(ORDER));
    // Cancel, deny and any other code are each expected to map to -3 and send nothing more to
    // WeChat.
    WXAPIStandIn.sentToWeChat.clear();
    for (int code : new int[] {-2, -4, -7}) {
      open(answer(PAY_RESPONSE, code));
    }
    assertTrue(WXAPIStandIn.sentToWeChat.isEmpty());
    assertEquals(Arrays.asList(
        "OnWXPayResult(-1, 尚未安装微信)",
        "OnWXPayResult(-2, 微信版本过低,不支持支付)",
        "OnWXPayResult(-3, 支付已取消)",
        "OnWXPayResult(-3, 支付被拒)",
        "OnWXPayResult(-3, 非成功回应)"), ShadowWXPayEntryActivity.calls);

    // Requests of types 3 and 4 from WeChat are expected to be logged by their command names.
    String requests = printedDuring(() -> {
      for (int type : new int[] {3, 4}) {
        Robolectric.buildActivity(WXPayEntryActivity.class,
            new Intent().putExtra(WXAPIStandIn.EXTRA_REQ_TYPE, type)).create();
      }
    });
    assertTrue(requests.contains("COMMAND_GETMESSAGE_FROM_WX"));
    assertTrue(requests.contains("COMMAND_SHOWMESSAGE_FROM_WX"));

    // No answer within 4 s after the game comes back: the check reports it once.
    pay(ORDER);
    // Pausing and resuming the game starts the check. With no answer, four seconds of main-looper
    // time let it print its once report.
    game.pause().resume();
    assertTrue(printedDuring(() -> ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS))
        .matches("(?s).*@log WXSafePay once time=\\d+.*"));

    // An answer first: the answer is the one report, and the check comes too late.
    pay(ORDER);
    // Here the answer prints the once report first, and the check that fires afterwards prints an
    // err line instead.
    game.pause().resume();
    assertTrue(printedDuring(() -> open(answer(PAY_RESPONSE, 0))).contains("@log WXSafePay once time="));
    assertTrue(printedDuring(() -> ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS))
        .contains("@log WXSafePay err time="));
  }
}
