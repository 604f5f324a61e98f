/* Stand-in for the WeChat SDK (stubs/wechat-sdk): only the members that the wxapi activities use. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Login: the request asks for a scope with a state, and the answer brings a code and the state back. */
public final class SendAuth {
  public static class Req extends BaseReq {
    public String scope;
    public String state;

    @Override
    public int getType() {
      return ConstantsAPI.COMMAND_SENDAUTH;
    }
  }

  public static class Resp extends BaseResp {
    public String code;
    public String state;

    public Resp() {
      super(ConstantsAPI.COMMAND_SENDAUTH);
    }
  }

  private SendAuth() {}
}
