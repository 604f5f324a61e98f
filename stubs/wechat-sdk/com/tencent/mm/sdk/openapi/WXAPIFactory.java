/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
  public static IWXAPI createWXAPI(Context context, String appId) {
    return createWXAPI(context, appId, false);
  }

  /** The stand-in checks no signature, so the flag changes nothing. */
  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
    return new WXAPIStandIn(context);
  }

  private WXAPIFactory() {}
}
