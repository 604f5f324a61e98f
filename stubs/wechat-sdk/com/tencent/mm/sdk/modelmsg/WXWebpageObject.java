/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
  public String webpageUrl;
}
