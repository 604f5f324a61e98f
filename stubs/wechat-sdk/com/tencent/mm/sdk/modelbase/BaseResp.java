/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request of the given type. */
public class BaseResp {
  public interface ErrCode {
    int ERR_OK = 0;
    int ERR_USER_CANCEL = -2;
    int ERR_AUTH_DENIED = -4;
  }

  public int errCode;
  private final int type;

  public BaseResp(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
