/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.constants;

/** The lowest WeChat API levels (getWXAppSupportAPI) that support a feature. */
public final class Build {
  public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
  public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

  private Build() {}
}
