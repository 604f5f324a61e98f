/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
  public final Bitmap image;

  public WXImageObject(Bitmap image) {
    this.image = image;
  }
}
