/*
 * Relays entry from another platform into the college web page and returns control afterwards.
 * onCreate reads four string extras, builds a route from them, and starts CollegeWebViewActivity
 * for a result. A local broadcast with the back action then sets an OK result carrying a small
 * JSON payload and finishes. The receiver lives from onCreate to onDestroy, and a recreated
 * instance does not launch the web page again.
 */
package com.renrerio.marketingcollege.ui.transfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.ui.web.CollegeWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class JshMgOpTransferActivity extends AppCompatActivity {
    /**
     * Created and registered in onCreate, unregistered in onDestroy. LocalBroadcastManager limits
     * it to broadcasts sent inside this app process.
     */
    private BackToNativeReceiver mBackToNativeReceiver;
    private static final String TAG = "JshMgOpTransferActivity";
    /**
     * Tags the startActivityForResult call that opens the college page.
     */
    private static final int REQUEST_CODE = 1000;
    /**
     * These keys serve both as the incoming Intent extra names and as the query parameter names in
     * the built route.
     */
    private static final String STUDY_TERMINAL_CODE = "studyTerminalCode";
    private static final String EXPID = "expid";
    private static final String EXPURL = "expurl";
    private static final String THREE_PLATFORM = "threePlatform"; //从哪个平台进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        // An absent extra yields null, and that null is still put into the map.
        String expid = getIntent().getStringExtra(EXPID);
        String expurl = getIntent().getStringExtra(EXPURL);
        String studyTerminalCode = getIntent().getStringExtra(STUDY_TERMINAL_CODE);
        String threePlatform = getIntent().getStringExtra(THREE_PLATFORM);
        // All four keys are always put, so containsKey(EXPID) below always holds and only the
        // emptiness of expid picks the route.
        HashMap<String, Object> params = new HashMap<>();
        params.put(EXPID, expid); //专题id
        params.put(STUDY_TERMINAL_CODE, studyTerminalCode);
        params.put(EXPURL, expurl);
        params.put(THREE_PLATFORM, threePlatform); //从哪个平台进入
        // 重建时学院页面已经打开（它还在上面，或随之恢复），不再打开第二个
        if (savedInstanceState == null) {
            gotoCollege(params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance registered in onCreate, so broadcasts stop
        // reaching a destroyed activity.
        unRegisterReceiver();

    }

    /**
     * 跳转到学院页面
     */
    private void gotoCollege(HashMap<String, Object> params) {

        Intent intent = new Intent(this, CollegeWebViewActivity.class);

        StringBuilder sp = new StringBuilder();
        /*
         *  1.如果expid为空字符串，则路由
         *  【/#/public/home-nodata?studyTerminalCode=${val}】
         *  2.否则路由
         *  【/#/public/home?key1=value1&key2=value2...】
         */
        if (params.containsKey(EXPID) && TextUtils.isEmpty((String) params.get(EXPID))) {
            String studyTerminalCode = (String) params.get(STUDY_TERMINAL_CODE);
            sp.append("/#/public/home-nodata?");
            sp.append("studyTerminalCode=");
            sp.append(studyTerminalCode);
        } else {
            sp.append("/#/public/home?");
            // HashMap order is unspecified, so the parameter order can vary. For example, expid=7
            // gives "/#/public/home?expid=7&expurl=…&…" in map order. Values are percent-encoded
            // (":" and "/" kept), so an expurl with its own "?", "&" or "=" stays one value.
            for (String key : params.keySet()) {
                sp.append(key).append("=").append(Uri.encode((String) params.get(key), ":/")).append("&");
            }
            // Every entry appends a trailing "&", so the last one is trimmed. For example,
            // "a=1&b=2&" becomes "a=1&b=2".
            if (sp.toString().endsWith("&")) {
                sp.delete(sp.length() - 1, sp.length());
            }
        }

        Log.e("跳转路径", sp.toString());
        // Passes a relative hash route, not a full URL, under the "url" extra.
        intent.putExtra("url", sp.toString());
        startActivityForResult(intent, REQUEST_CODE);
    }


    /**
     * 返回给vue刷新
     */
    private void refreshVue() {
        // setResult only records the result, which reaches the caller when finish runs. onReceive
        // therefore calls this before finish.
        Intent intent = new Intent();
        Map<String, Object> backMap = new HashMap<>();
        backMap.put("backData", "backMessage");
        Gson gson = new Gson();
        String s = gson.toJson(backMap);
        // The caller reads "_data" as the JSON string {"backData":"backMessage"}.
        intent.putExtra("_data", s);
        setResult(Activity.RESULT_OK, intent);
    }

    private void registerReceiver() {
        mBackToNativeReceiver = new BackToNativeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BackToNativeReceiver.ActionNeedReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackToNativeReceiver, filter);
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackToNativeReceiver);
    }


    /**
     * Non-static inner class, so it can call refreshVue and finish on the enclosing activity.
     */
    class BackToNativeReceiver extends BroadcastReceiver {
        /**
         * Broadcasts must use exactly this action string to end the relay.
         */
        public static final String ActionNeedReceiver = "action.com.haier.ylh.marketing.college.backToThreePlatform";

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();

            // The result is set first and the activity is finished afterwards, so the caller
            // receives RESULT_OK with the payload.
            if (ActionNeedReceiver.equals(action)) {
                refreshVue();
                finish();
            }
        }


    }
}
