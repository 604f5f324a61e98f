/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.modelbase;

/** A request between the game and WeChat; its type is one of the command numbers. */
public abstract class BaseReq {
  public String transaction;

  public abstract int getType();
}
