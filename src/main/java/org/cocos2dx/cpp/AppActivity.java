package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.drarelin.shanchengmj.wxapi.WXEntryActivity;
import com.drarelin.shanchengmj.wxapi.WXPayEntryActivity;

/**
 * The game's main activity, reduced to what the WeChat side needs: the engine is not here. It
 * hands itself to the WeChat entry points and tells the pay watchdog when it comes back.
 */
public class AppActivity extends Activity {
    public static AppActivity mainInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainInstance = this;
        WXEntryActivity.Init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WXPayEntryActivity.onHandleResume();
    }
}
