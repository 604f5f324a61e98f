/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.modelmsg;

/** A shared message: a title, a description, a thumbnail and one media object. */
public class WXMediaMessage {
  public interface IMediaObject {}

  public String title;
  public String description;
  public byte[] thumbData;
  public IMediaObject mediaObject;

  public WXMediaMessage() {}

  public WXMediaMessage(IMediaObject mediaObject) {
    this.mediaObject = mediaObject;
  }
}
