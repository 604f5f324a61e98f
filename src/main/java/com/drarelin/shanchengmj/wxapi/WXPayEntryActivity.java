/*
 * Starts a WeChat payment from a JSON order string and relays the outcome to native code through
 * OnWXPayResult. Pay parses the order, IniWeiXinVacInfo stores it in static fields and raises
 * bNeedSendReq, and then this activity is launched; onCreate registers the API, checks that WeChat
 * is installed and new enough, sends one PayReq and finishes. When WeChat hands a result back to
 * this activity, handleIntent dispatches it to onResp, which reports to native code and to
 * WXSafePay. WXSafePay marks a payment as pending so that onHandleResume can start a 4-second
 * check for a result that never arrives.
 */
package com.drarelin.shanchengmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Result codes passed here: 1 for success with the order number as the message, -1 when WeChat
	 * is not installed, -2 when its API level is too low, and -3 for cancel, deny or any other
	 * error code.
	 */
	public static native void OnWXPayResult(int iResult,String strMsg);
	private IWXAPI api;

	/**
	 * Cleared in onCreate before the request is sent, so a later creation of this activity without
	 * a new Pay only handles the incoming intent and never resends the old order.
	 */
	private static boolean bNeedSendReq=false;
	private static String mStrNoncestr="";
	private static String mStrPackage="";
	private static String mStrPartenerID="";
	private static String mStrPrePayID="";
	private static String mStrSign="";
	private static String mStrTimestamp="";
	private static String mStrOrderNum="";
	/**
	 * Set by Pay and consumed by onHandleResume, so the timeout check is armed at most once per
	 * payment.
	 */
	private static boolean m_bFixWxFirstLoginBug=false;

	// 支付安全
	public static class WXSafePay
	{
		/**
		 * Counts PayStart calls; a timer compares its snapshot with this value to tell whether a
		 * newer payment has started since it was armed.
		 */
		static private int m_iPayTime = 0;
		/**
		 * True from PayStart until the first PayResult; PayResult only logs and clears it, and its
		 * arguments other than the flag are unused.
		 */
		static private boolean m_bSafePay=false;
		static public void PayStart()
		{
			m_bSafePay=true;
			m_iPayTime++;
		}
		static public void PayResult(int iResult,String strMsg)
		{
			if(m_bSafePay)
			{
				System.out.println("@log WXSafePay once time="+m_iPayTime);
			}else{
				System.out.println("@log WXSafePay err time="+m_iPayTime);
			}
			m_bSafePay=false;
		}
		static public void WXPayBugHandle()
		{
			if (m_bSafePay==true)
			{
				// Snapshot for the delayed check: if the timer is armed at 3 and Pay runs again,
				// the count becomes 4 and the stale timer reports nothing.
				final int iTag=m_iPayTime;
				System.out.println("@log WXSafePay.OnResume iTag="+iTag);
				Handler h=new Handler(Looper.getMainLooper())
				{
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1)
						{
							// m_bSafePay is not checked again here, so if onResp already delivered
							// a result, this second PayResult takes the non-pending log branch.
							if(iTag==m_iPayTime)
								PayResult(-1,"没有收到通知");
							System.out.println("@log WXSafePay.OnResume iTag="+iTag+"; m_iLoginTime="+m_iPayTime);
						}
					}
				};
				// Posts what=1 to the main looper after 4000 ms, the only message this handler
				// acts on.
				h.sendEmptyMessageDelayed(1, 4000);//4s
			}
		}
	}

	//微信支付
	public static void Pay(String strOrderJson)
	{
		m_bFixWxFirstLoginBug=true;
		System.out.println("WXPayEntryActivity  Pay ----- "+strOrderJson);
		try {
			// A missing key throws JSONException, which the catch below handles, so nothing is
			// stored and the activity is not started.
			JSONObject payJsonInfo = new JSONObject(strOrderJson);
			final  String  strAppID 		= payJsonInfo.getString("appid");
			final  String  strNoncestr 		= payJsonInfo.getString("noncestr");
			final  String  strPackage 		= payJsonInfo.getString("package");
			final  String  strPartenerID 	= payJsonInfo.getString("partnerid");
			final  String  strPrePayID 		= payJsonInfo.getString("prepayid");
			final  String  strSign 			= payJsonInfo.getString("sign");
			final  String  strTimestamp 	= payJsonInfo.getString("timestamp");
			final  String  strOrderNum 	    = payJsonInfo.getString("orderNum");
			System.out.println( "WeiXinVac "+"strAppID="+strAppID+",strNoncestr="+strNoncestr+",strPackage="+strPackage+",strPartenerID="+strPartenerID+",strPrePayID="+strPrePayID+",strSign="+strSign+",strTimestamp="+strTimestamp  );


			// Must run before startActivity, because onCreate builds the PayReq from these static
			// fields.
			IniWeiXinVacInfo(strAppID,strNoncestr,strPackage,strPartenerID,strPrePayID,strSign,strTimestamp,strOrderNum);

			Intent intent  = new Intent(AppActivity.mainInstance, WXPayEntryActivity.class);
			AppActivity.mainInstance.startActivity(intent);

			// startActivity only queues the launch, so the pending flag is set before onCreate can
			// send the request.
			WXSafePay.PayStart();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onHandleResume()
	{
		System.out.println("@log SdkLogic.onResume:");
		if(m_bFixWxFirstLoginBug==true)
		{
			System.out.println("@log SdkLogic.onResume In");
			WXSafePay.WXPayBugHandle();
			m_bFixWxFirstLoginBug = false;
		}

	}
	public static void IniWeiXinVacInfo(String strAppID,String strNoncestr,String strPackage,String strPartenerID,String strPrePayID,String strSign,String strTimestamp,String strOrderNum)
	{
		bNeedSendReq = true;

		mStrNoncestr = strNoncestr;
		mStrPackage 		= strPackage;
		mStrPartenerID	= strPartenerID;
		mStrPrePayID		= strPrePayID;
		mStrSign 			= strSign ;
		mStrTimestamp	= strTimestamp ;
		mStrOrderNum    = strOrderNum;

	}
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

		System.out.println("WXPayEntryActivity  api.registerApp="+"YOUR_WX_APP_ID" );

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		boolean b = api.registerApp("YOUR_WX_APP_ID");
		System.out.println("WXPayEntryActivity  b= "+b);
		// Routes any WeChat callback carried by the launching intent to onReq or onResp.
		api.handleIntent(getIntent(), this);

		if (api.isWXAppInstalled())
		{
			if (api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT)
			{
				// False when the activity was created to deliver a result rather than by Pay, so
				// no request is sent.
				if(bNeedSendReq==true)
				{
					bNeedSendReq = false;
					PayReq req = new PayReq();
					req.appId = "YOUR_WX_APP_ID";
					req.partnerId = mStrPartenerID;
					req.prepayId = mStrPrePayID;
					req.nonceStr = mStrNoncestr;
					req.timeStamp = mStrTimestamp;
					req.packageValue = mStrPackage;
					req.sign = mStrSign;


					System.out.println("WXPayEntryActivity " + "sendReq:" +
							"appId=" + req.appId+
							",partnerId=" + req.partnerId+
							",prepayId=" + req.prepayId+
							",nonceStr=" + req.nonceStr+
							",timeStamp=" + req.timeStamp+
							",packageValue=" + req.packageValue+
							",sign=" + req.sign);

					api.sendReq(req);
					Toast.makeText(getApplicationContext(), "打开微信成功" , Toast.LENGTH_LONG).show();

					finish();
				}
				System.out.println("WXVacActivity  out----- ");
			}
			else
			{
				OnWXPayResult(-2,"微信版本过低,不支持支付");
				Toast.makeText(getApplicationContext(), "微信版本过低,不支持支付" , Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			OnWXPayResult(-1,"尚未安装微信");
			Toast.makeText(getApplicationContext(), "尚未安装微信" , Toast.LENGTH_LONG).show();
			finish();
		}

   }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the latest delivery, not the one
        // that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    
    @Override
	public void onReq(BaseReq req) {
    	// Requests from WeChat are only logged; nothing is shown or answered.
    	switch(req.getType()) {
    	case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
    		System.out.println("WXPayEntryActivity  COMMAND_GETMESSAGE_FROM_WX-----");
    		break;
    	case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
    		System.out.println("WXPayEntryActivity  COMMAND_SHOWMESSAGE_FROM_WX-----");
    		break;
    	default:
    		System.out.println("WXPayEntryActivity  onReq(BaseReq req)  unknow type -----"+req.getType() );
    		break;
    	}
    	
	}

	@Override
	public void onResp(BaseResp resp)
	{

		System.out.println("WXPayEntryActivity onResp, errCode = " + resp.errCode+",type="+resp.getType());
        // Responses of any other type skip reporting and only close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) 
        {
    		switch(resp.errCode)
    		{
    		case BaseResp.ErrCode.ERR_OK:
    	    	// On success the message argument carries the order number saved by
    	    	// IniWeiXinVacInfo instead of text.
    	    	OnWXPayResult(1,mStrOrderNum);
    			WXSafePay.PayResult(1,"支付成功");
    			break;
    		case BaseResp.ErrCode.ERR_USER_CANCEL:
    			Toast.makeText(this, "支付已取消", Toast.LENGTH_LONG).show();
    			OnWXPayResult(-3,"支付已取消");
    			WXSafePay.PayResult(-3,"支付已取消");
    			break;
    		case BaseResp.ErrCode.ERR_AUTH_DENIED:
    			Toast.makeText(this, "支付被拒", Toast.LENGTH_LONG).show();
    			OnWXPayResult(-3,"支付被拒");
    			WXSafePay.PayResult(-3,"支付被拒");
    			break;
    		default:
    			Toast.makeText(this, "非成功回应:"+resp.errCode, Toast.LENGTH_LONG).show();
    			OnWXPayResult(-3,"非成功回应");
    			WXSafePay.PayResult(-3,"非成功回应"+resp.errCode);
    			break;
    		}
        	
        }
        // Runs for every response, so this activity never stays open after a callback.
        finish();
	}
}
