/*
 * Stand-in for the WeChat SDK (stubs/wechat-sdk): WeChat itself is not on this machine. It asks the
 * package manager for WeChat's package, keeps what is sent to WeChat in a list that a run reads, and
 * reads WeChat's answers from the extras of the intent that opens an entry activity. It never
 * answers by itself, so no pay or login succeeds unless a run builds that intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIStandIn implements IWXAPI {
  public static final String WECHAT_PACKAGE = "com.tencent.mm";
  /** Intent extras of an answer: its type, errCode, and for a login its code and state. */
  public static final String EXTRA_RESP_TYPE = "wx_resp_type";
  public static final String EXTRA_ERR_CODE = "wx_err_code";
  public static final String EXTRA_CODE = "wx_code";
  public static final String EXTRA_STATE = "wx_state";
  /** Intent extra of a request that WeChat sends: its type. */
  public static final String EXTRA_REQ_TYPE = "wx_req_type";

  /** Every request handed to WeChat, oldest first. */
  public static final List<BaseReq> sentToWeChat = new ArrayList<>();

  private final Context context;

  WXAPIStandIn(Context context) {
    this.context = context;
  }

  private PackageInfo weChatPackage() {
    try {
      return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  @Override
  public boolean isWXAppInstalled() {
    return weChatPackage() != null;
  }

  @Override
  public int getWXAppSupportAPI() {
    PackageInfo info = weChatPackage();
    return info == null ? 0 : info.versionCode;
  }

  @Override
  public boolean registerApp(String appId) {
    return isWXAppInstalled();
  }

  @Override
  public boolean sendReq(BaseReq req) {
    if (!isWXAppInstalled()) {
      return false;
    }
    sentToWeChat.add(req);
    return true;
  }

  @Override
  public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
    Bundle extras = intent == null ? null : intent.getExtras();
    if (extras == null) {
      return false;
    }
    if (extras.containsKey(EXTRA_RESP_TYPE)) {
      int type = extras.getInt(EXTRA_RESP_TYPE);
      BaseResp resp;
      if (type == ConstantsAPI.COMMAND_SENDAUTH) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = extras.getString(EXTRA_CODE);
        auth.state = extras.getString(EXTRA_STATE);
        resp = auth;
      } else {
        resp = new BaseResp(type);
      }
      resp.errCode = extras.getInt(EXTRA_ERR_CODE);
      handler.onResp(resp);
      return true;
    }
    if (extras.containsKey(EXTRA_REQ_TYPE)) {
      final int type = extras.getInt(EXTRA_REQ_TYPE);
      handler.onReq(new BaseReq() {
        @Override
        public int getType() {
          return type;
        }
      });
      return true;
    }
    return false;
  }
}
