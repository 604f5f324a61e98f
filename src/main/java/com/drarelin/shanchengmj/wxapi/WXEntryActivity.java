/*
 * Bridges a native game layer to WeChat for login and for sharing links, text and screenshots,
 * reporting every outcome through the two native callbacks. The static send methods and WXLoginIn
 * run on the app's side and need Init first, since they use the stored main activity as context.
 * Each lazily creates the shared API handle, checks that WeChat is installed and recent enough,
 * and then fires a request. WeChat later launches this activity, whose onCreate hands the intent
 * to the SDK, which calls onResp; onResp reports the result and finishes the activity. A login
 * state string is shared between WXLoginIn and onResp to tie a response to its request.
 */
package com.drarelin.shanchengmj.wxapi;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
  /**
   * Context for API creation, asset and file access, and toasts; it stays null until Init runs, so
   * every static entry point depends on Init being called first.
   */
  private static Activity m_mainActivity;
  private static AssetManager assetManager;
  /**
   * One-time token written by WXLoginIn and read and cleared by onResp, so each login request can
   * be matched by at most one successful response.
   */
  private static String m_loginState;
  /**
   * Shared by the static senders and the callback activity; whichever path runs first creates it,
   * and its checkSignature flag then stays fixed.
   */
  public static IWXAPI api = null;

  /**
   * Implemented natively; codes seen here are 2 with the auth code, -1 not installed, -2 version
   * too low, -3 launch failed, -4 denied, cancelled or failed the state check.
   */
  public static native void onLoginInResult(int iRes, String strReturn);
  /**
   * Implemented natively; 1 means shared, -1 and -2 as for login, and -3 covers launch failure, an
   * unreadable screenshot, cancel, deny and other error codes.
   */
  public static native void onShareWXResult(int iRes, String strReturn);

  public static void Init(Activity mainActivity) {
    m_mainActivity = mainActivity;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.e("WXEntryActivity", "onCreate");
    super.onCreate(savedInstanceState);
    if (api == null) {
      // Created without signature checking here, unlike the static senders, which pass true.
      api = WXAPIFactory.createWXAPI(this, AppID, false);
      api.registerApp(AppID);
    }
    // Dispatches the launching intent to onReq or onResp on this instance.
    api.handleIntent(this.getIntent(), this);
  }
  

  public static void sendLinkImageToWX(int nType, String strPath, String strUrl, String strTitle, String strDesc) {
    System.out.println("sendMsgToTimeLine");
    if (api == null) {
      api = WXAPIFactory.createWXAPI(m_mainActivity, AppID, true);
      api.registerApp(AppID);
    }

    if (api.isWXAppInstalled()) {
      // Every share and the login need the timeline's API level, and anything below it reports -2.
      if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
        // init WXWebpageObject
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = strUrl;

        // init WXMediaMessage
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = strTitle;
        msg.description = strDesc;

        // thumbBmp
        assetManager = m_mainActivity.getResources().getAssets();
        try {

          InputStream is = assetManager.open(strPath);
          Bitmap bmp = BitmapFactory.decodeStream(is);
          // Forced to a THUMB_SIZE square, so non-square art is stretched rather than cropped.
          Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
          bmp.recycle();
          msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

          // send request
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = buildTransaction("webpage");
          req.message = msg;
          // Zero targets a chat session; any other value posts to the timeline.
          if (nType == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession; // 发送到聊天界面
          } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到朋友圈
          }

          boolean result = api.sendReq(req);
          if (result) {
            Log.i("sendMsgToTimeLine", "sendReq Success!");
          } else {
            Log.e("sendMsgToTimeLine", "sendReq fail!");
           onShareWXResult(-3, "启动微信失败");
          }

          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

      } else {
       onShareWXResult(-2, "当前微信版本不支持分享");
      }
    } else {
      onShareWXResult(-1, "尚未安装微信");
    }
  }

  public static void sendTextToWX(String strText) {
    System.out.println("sendMsgToTimeLine");
    if (api == null) {
      api = WXAPIFactory.createWXAPI(m_mainActivity, AppID, true);
      api.registerApp(AppID);
    }

    if (api.isWXAppInstalled()) {
      // Same installed-and-version gate as the other senders, reporting -1 or -2 through the share
      // callback.
      if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {

        // initialize a WXTextObject object
        WXTextObject textObj = new WXTextObject();
        textObj.text = strText;

        // initialize a WXMediaMessage object
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The description repeats the text so it is also filled in on the message.
        msg.description = strText;

        // compose req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;

        // send request
        boolean result = api.sendReq(req);
        if (result) {
          Log.i("sendMsgToTimeLine", "sendReq Success!");
        } else {
          Log.e("sendMsgToTimeLine", "sendReq fail!");
          onShareWXResult(-3, "启动微信失败");
        }
      } else {
        onShareWXResult(-2, "当前微信版本不支持分享");
      }
    } else {
      onShareWXResult(-1, "尚未安装微信");
    }
  }
  
  public static void sendScreenShotFileToWX(int nType, String strImageName, String strTitle) {
    System.out.println("sendScreenShotFileToWX");
    if (api == null) {
      api = WXAPIFactory.createWXAPI(m_mainActivity, AppID, true);
      api.registerApp(AppID);
    }

    if (api.isWXAppInstalled()) {
      if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {

        // Returns an empty string when the file is not found or copying fails; decodeFile then
        // yields null and the -3 branch below reports it.
        String strPath = GetScreenShotPath(strImageName);
        Bitmap bmp = BitmapFactory.decodeFile(strPath);
        if (bmp == null) {
          onShareWXResult(-3, "读取截图失败");
          return;
        }
        // 256 sets the target at 256 KB of JPEG output.
        Bitmap newBmp = ImageCompress(bmp, 256);
        
        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject(newBmp);

        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = strTitle;
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(newBmp, THUMB_SIZE, THUMB_SIZE, true);
        // Only the decoded original is released; newBmp is still held by imgObj and was the source
        // of the thumbnail.
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        if (nType == 0) {
          req.scene = SendMessageToWX.Req.WXSceneSession; // 发送到聊天界面
        } else {
          req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到朋友圈
        }

        // 调用api接口，发送数据到微信
        boolean result = api.sendReq(req);
        if (result) {
          Log.i("sendScreenShotFileToWX", "sendReq Success!");
        } else {
          Log.e("sendScreenShotFileToWX", "sendReq fail!");
          onShareWXResult(-3, "启动微信失败");
        }

      } else {
        onShareWXResult(-2, "当前微信版本不支持分享");
      }
    } else {
      onShareWXResult(-1, "尚未安装微信");
    }
  }
  
  public static void sendScreenShotDataToWX(int nType, byte[] by, int iImageLen, String strTitle) {
    System.out.println("sendScreenShotDataToWX");
    
    Bitmap bmp = null;
    // An empty array skips decoding, so bmp stays null and, once the install and version checks
    // pass, the call reports -3 instead of sending.
    if (by.length != 0) {
      bmp = BitmapFactory.decodeByteArray(by, 0, by.length);
    }
    
    if (api == null) {
      api = WXAPIFactory.createWXAPI(m_mainActivity, AppID, true);
      api.registerApp(AppID);
    }

    if (api.isWXAppInstalled()) {
      if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {
        
        if (bmp == null) {
          onShareWXResult(-3, "读取截图失败");
          return;
        }
        Bitmap newBmp = ImageCompress(bmp, 256);

        // 初始化一个WXImageObject对象
        WXImageObject imgObj = new WXImageObject(newBmp);

        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = strTitle;
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(newBmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true); // 设置缩略图

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        if (nType == 0) {
          req.scene = SendMessageToWX.Req.WXSceneSession; // 发送到聊天界面
        } else {
          req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送到朋友圈
        }

        // 调用api接口，发送数据到微信
        boolean result = api.sendReq(req);
        if (result) {
          Log.i("sendScreenShotToTimeLine", "sendReq Success!");
        } else {
          Log.e("sendScreenShotToTimeLine", "sendReq fail!");
          onShareWXResult(-3, "启动微信失败");
        }

      } else {
        onShareWXResult(-2, "当前微信版本不支持分享");
      }
    } else {
      onShareWXResult(-1, "尚未安装微信");
    }
  }


  private static String buildTransaction(final String type) {
    // A null type gives the bare millisecond time; otherwise it is prefixed, so "webpage" at
    // 123456 ms becomes "webpage123456".
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
        + System.currentTimeMillis();
  }

  private static String newLoginState() {
    // 16 random bytes become 32 lowercase hex characters.
    byte[] bytes = new byte[16];
    new SecureRandom().nextBytes(bytes);
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      // Masking with 0xff keeps a negative byte such as -1 as "ff" instead of a sign-extended
      // value.
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  public static void WXLoginIn() {
    System.out.println("WXLoginIn");
    if (api == null) {
      api = WXAPIFactory.createWXAPI(m_mainActivity, AppID, true);
      api.registerApp(AppID);
    }

    if (api.isWXAppInstalled()) {
      if (api.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT) {

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh state replaces any earlier one, so a response to an older login request no
        // longer matches.
        m_loginState = newLoginState();
        req.state = m_loginState;

        boolean result = api.sendReq(req);
        if (result) {
          Log.i("WXLoginIn", "sendReq Success!");
        } else {
          Log.e("WXLoginIn", "sendReq fail!");
          onLoginInResult(-3, "启动微信失败");
        }
      } else {
        onLoginInResult(-2, "当前微信版本不支持登录");
      }
    } else {
      onLoginInResult(-1, "尚未安装微信");
    }
  }

  
  // 把应用私有目录中的截图复制到外部存储根目录，返回复制后的路径，失败时返回空串
  private static String GetScreenShotPath(String strImageName) {
    String pathString = Environment.getExternalStorageDirectory() + "/";  
    File dir = new File(pathString);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    
    String path = pathString + strImageName;
    
    // Only the app's private files directory is searched, matching on the exact file name.
    File[] files = m_mainActivity.getFilesDir().listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].getName().equals(strImageName)) {
        System.out.println("文件名："+files[i].getName());
        File shareFile = files[i];
        InputStream is;
        try {
          is = new FileInputStream(shareFile);
          FileOutputStream os = new FileOutputStream(path);
          // The buffer is sized to the whole file, so the loop normally copies it in one read; a
          // zero-length file stops at once and still returns the path.
          byte[] buffer = new byte[(int) shareFile.length()];
          int count = 0;
          try {
            while ((count = is.read(buffer)) > 0) {
              os.write(buffer, 0, count);
            }
            is.close();
            os.close();
            return path;
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached when no name matches or an exception was caught on the matching file.
    return "";
 }

  
    //缩放压缩图片，直到JPEG大小不超过maxSize KB
    private static Bitmap ImageCompress(Bitmap source, int maxSize) {
        //创建字节流  
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        //获取图片并且以质量85进行压缩
        source.compress(Bitmap.CompressFormat.JPEG, 85, out);

        //计算比率  
        float zoom = (float) Math.sqrt((float)(maxSize*1024) / out.toByteArray().length);

        //创建操作图片用的matrix对象  
        Matrix matrix = new Matrix();

        //调整图片缩放比  
        matrix.setScale(zoom, zoom);

        //创建新的缩放图片
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        //清空字节流，等待再次使用  
        out.reset();

        //再次对图片进行压缩  
        result.compress(Bitmap.CompressFormat.JPEG, 85, out);

        //循环判断如果压缩后图片是否大于*Kb,大于继续压缩  
        while (out.toByteArray().length > maxSize*1024) {
            // Each pass shrinks each side by 10 percent, about 19 percent of the area, re-encoding
            // at the same quality until the output fits.
            System.out.println(out.toByteArray().length);
            //设置缩放比例
            matrix.setScale(0.90f, 0.90f);
            //创建新的图片
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            //清空字节流  
            out.reset();
            //压缩并存入字节流  
            result.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return result;
    }
  
  
  
  /**
   * Side length in pixels of the square thumbnails sent with link and image shares.
   */
  private static final int THUMB_SIZE = 110;
  
  private static final String AppID = "YOUR_WX_APP_ID";

  /**
   * Requests started from WeChat are ignored; this activity only handles responses.
   */
  @Override
  public void onReq(BaseReq baseReq) {
  }

  @Override
  public void onResp(BaseResp baseResp) {
    System.out.println("resp="+baseResp.errCode);
    // Login responses go only to onLoginInResult, except for the share-cancel case below.
    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
      switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
          Log.e("WXEntryActivity", "ERR_AUTH_DENIED");
          onLoginInResult(-4, "登录被拒");
          Toast.makeText(m_mainActivity, "登录被拒", Toast.LENGTH_LONG).show();
          finish();
          break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          Log.e("WXEntryActivity", "ERR_USER_CANCEL");
          onLoginInResult(-4, "取消登录");
          Toast.makeText(m_mainActivity, "取消登录", Toast.LENGTH_LONG).show();
          finish();
          break;
        case BaseResp.ErrCode.ERR_OK: {
          Log.e("WXEntryActivity", "ERR_OK");
          SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
          // The stored state is taken and cleared before comparison, so a repeated or late
          // response finds null and fails with -4.
          String expectedState = m_loginState;
          m_loginState = null;
          if (expectedState == null || !expectedState.equals(sendResp.state)) {
            Log.e("WXEntryActivity", "state mismatch");
            onLoginInResult(-4, "登录校验失败");
            finish();
            break;
          }
          String strCode = sendResp.code;
          // Success reports 2 with the authorization code in place of a message.
          onLoginInResult(2, strCode);
          finish();
          break;
        }
        default:
          Log.e("WXEntryActivity", "default");
          onLoginInResult(-4, "非成功回应" + baseResp.errCode);
          finish();
          break;
      }
    } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
      switch (baseResp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
          Log.e("WXEntryActivity", "ERR_OK");
          onShareWXResult(1, "分享成功");
          finish();
          break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          Log.e("WXEntryActivity", "ERR_USER_CANCEL");
          onShareWXResult(-3, "取消分享");
          // A cancel here is reported through both callbacks, so native code waiting on either one
          // is released.
          onLoginInResult(-4, "取消登录");
          // Toasts use the main activity as context because this activity finishes right after.
          Toast.makeText(m_mainActivity, "取消操作", Toast.LENGTH_LONG).show();
          finish();
          break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
          Log.e("WXEntryActivity", "ERR_AUTH_DENIED");
          onShareWXResult(-3, "分享被拒");
          Toast.makeText(m_mainActivity, "分享被拒", Toast.LENGTH_LONG).show();
          finish();
          break;
        default:
          Log.e("WXEntryActivity", "default");
          // Any other share error code is appended to the message so the native side can see it.
          onShareWXResult(-3, "非成功回应" + baseResp.errCode);
          finish();
          break;
      }
    }

  }
}
