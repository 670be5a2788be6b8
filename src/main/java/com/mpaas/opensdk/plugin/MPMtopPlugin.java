/*
 * Bridges the H5 "sendMtop" action to the Ariver mtop proxy. The filter registers the action, and
 * interceptEvent and handleEvent both route it to sendMtopEvent, which reads the request fields
 * from the event's JSON parameters. doSendMtop maps the page's appId to a TbAppInfo through the
 * "mp_ap_tb_mappings" config, fills a SendMtopParams and sends it asynchronously. The callback
 * passes the SendMtopResponse to sendMtopResult, which builds one JSON object for the bridge.
 */
package com.mpaas.opensdk.plugin;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.mtop.MtopHeadUtils;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.mtop.SendMtopProxyImpl;
import com.alibaba.ariver.mtop.TbAppInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.mpaas.opensdk.util.ThreadExecutor;

import java.nio.charset.Charset;

public class MPMtopPlugin extends H5SimplePlugin {

    //请求 mtop
    private static final String MPOPEN_SEND_MTOP = "sendMtop";

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        //代理 mtop 本身的事件
        filter.addAction(MPOPEN_SEND_MTOP);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // Stays false for every other action, so this plugin reports only sendMtop as handled.
        boolean result = false;
        String action = event.getAction();
        if (MPOPEN_SEND_MTOP.equals(action)) {
            sendMtopEvent(event, context);
            result = true;
        }
        return result;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        boolean result = false;
        String action = event.getAction();
        if (MPOPEN_SEND_MTOP.equals(action)) {
            sendMtopEvent(event, bridgeContext);
            result = true;
        }
        return result;
    }


    /**
     * Collects the request fields from the event parameters and passes them, with the event's
     * page, to doSendMtop.
     */
    private void sendMtopEvent(H5Event event, H5BridgeContext bridgeContext){
        JSONObject param = event.getParam();
        String api = H5Utils.getString(param, "api");
        // The API name comes from "api", or from "apiName" when "api" is empty; when both are
        // empty the method returns without sending any bridge result.
        if (TextUtils.isEmpty(api)) {
            api = H5Utils.getString(param, "apiName");
            if (TextUtils.isEmpty(api)) {
                return;
            }
        }
        String v = H5Utils.getString(param, "v");
        boolean needLogin = H5Utils.getBoolean(param, "needLogin", false);
        // Missing fields take defaults: needLogin false, sessionOption "AutoLoginAndManualLogin",
        // method "GET", dataType "originaljson".
        String sessionOption = H5Utils.getString(param, "sessionOption", "AutoLoginAndManualLogin");
        String method = H5Utils.getString(param, "method", "GET");
        String dataType = H5Utils.getString(param, "dataType", "originaljson");
        // secType is passed on as the wuaFlag argument of doSendMtop.
        int secType = H5Utils.getInt(param, "secType");
        JSONObject data = H5Utils.getJSONObject(param, "data", null);
        JSONObject ext_headers = H5Utils.getJSONObject(param, "ext_headers", null);
        JSONObject ext_querys = H5Utils.getJSONObject(param, "ext_querys", null);
        // Defaults to 20 * 1000 = 20000 and is stored as SendMtopParams.timer.
        int timeout = H5Utils.getInt(param, "timeout", 20 * 1000);
        String ttid = H5Utils.getString(param, "ttid");
        String pageUrl = H5Utils.getString(param, "pageUrl");
        // The "x-ua" value becomes the request's userAgent.
        String xua = H5Utils.getString(param, "x-ua");
        String mpHost = H5Utils.getString(param, "mpHost");
        String domain = H5Utils.getString(param, "domain");
        String accountSite = H5Utils.getString(param, "accountSite");

        doSendMtop(api, v, needLogin, sessionOption, method, dataType, secType, data,
                ext_headers, ext_querys, timeout, ttid,
                pageUrl, xua,mpHost, domain, accountSite,event.getH5page(), bridgeContext);
    }


    /**
     * Builds and sends the request, then returns at once; the bridge result is sent later from the
     * proxy callback.
     */
    private void doSendMtop(String api,
                            String v,
                            boolean needLogin,
                            String sessionOption,
                            String method,
                            String dataType,
                            int wuaFlag,
                            JSONObject data,
                            JSONObject ext_headers,
                            JSONObject ext_querys,
                            int timer,
                            String ttid,
                            String pageUrl,
                            String userAgent,
                            String mpHost,
                            String domain,
                            String accountSite,
                            H5Page h5Page,
                            final H5BridgeContext bridgeContext){
        final SendMtopParams sendMtopParams = new SendMtopParams();

        // The page's "appId" must have an entry in the mapping config; without one the bridge gets
        // a no-right answer and nothing is sent.
        String appId = h5Page.getParams().getString("appId");
        TbAppInfo tbAppInfo = getTbAppInfo(appId);
        if (tbAppInfo == null) {
            H5Log.e("MOP_MtopPlugin", appId + " does not have matching tb app info, will not continue.");
            bridgeContext.sendNoRigHtToInvoke();
            return;
        }

        // The source app id comes from the mapped TbAppInfo, not from the page's own appId.
        sendMtopParams.sourceAppId = tbAppInfo.appId;
        sendMtopParams.api = api;
        sendMtopParams.v = v;
        sendMtopParams.needLogin = needLogin;
        // Whether auth is needed is decided by MtopHeadUtils, not by the caller's parameters.
        sendMtopParams.needAuth = MtopHeadUtils.needAuth();
        sendMtopParams.sessionOption = sessionOption;
        sendMtopParams.dataType = dataType;
        sendMtopParams.method = method;
        sendMtopParams.ttid = ttid;
        sendMtopParams.wuaFlag = wuaFlag;
        sendMtopParams.timer = timer;
        sendMtopParams.userAgent = userAgent;
        sendMtopParams.pageUrl = pageUrl;
        sendMtopParams.accountSite = accountSite;
        // A non-empty domain wins; for example, when domain is empty, mpHost is used as given.
        sendMtopParams.mpHost = TextUtils.isEmpty(domain) ? mpHost : domain;

        // Entries with null values are dropped and the rest are sent as their toString text, so
        // {"id": 5} adds "id" = "5".
        if (data != null) {
            for (String key : data.keySet()) {
                Object value = data.get(key);
                if (value != null) {
                    sendMtopParams.addData(key, value.toString());
                }
            }
        }

        // Extra headers follow the same rule: null values are skipped and the others are converted
        // to strings.
        if (ext_headers != null) {
            for (String key : ext_headers.keySet()) {
                Object value = ext_headers.get(key);
                if (value != null) {
                    sendMtopParams.addHeader(key, value.toString());
                }
            }
        }

        // Extra query entries also skip null values and go into the parameter map as strings.
        if (ext_querys != null) {
            for (String key : ext_querys.keySet()) {
                Object value = ext_querys.get(key);
                if (value != null) {
                    sendMtopParams.addParameterMap(key, value.toString());
                }
            }
        }

        Bundle bundle = h5Page.getParams();
        if (bundle != null) {
            String nbsn = bundle.getString("nbsn");
            String nbsource = bundle.getString("nbsource");
            // Only when both values are empty are they replaced with "ONLINE" and "online"; if
            // just one is set, the other keeps its null.
            if (TextUtils.isEmpty(nbsn) && TextUtils.isEmpty(nbsource)) {
                nbsn = "ONLINE";
                nbsource = "online";
            }
            JSONObject appEnv = new JSONObject();
            appEnv.put("nbsn", nbsn);
            appEnv.put("nbsource", nbsource);
            sendMtopParams.addHeader(MtopHeadUtils.KEY_APP_ENV, appEnv.toJSONString());
        }

        // Attaches the headers generated from the mapped app info.
        sendMtopParams.setHeaders(MtopHeadUtils.genMtopHead(tbAppInfo));

        // The proxy runs the request on the shared ThreadExecutor and hands the response to the
        // callback.
        SendMtopProxyImpl proxy = new SendMtopProxyImpl(ThreadExecutor.getInstance());
        proxy.requestAsync(sendMtopParams, new SendMtopProxyImpl.Callback() {
            @Override
            public void onResult(SendMtopResponse sendMtopResponse) {
                sendMtopResult(bridgeContext, sendMtopResponse);
            }
        });

    }

    /**
     * Returns the TbAppInfo stored under appId in the "mp_ap_tb_mappings" config object, or null
     * when the config provider is absent or has no entry for that appId.
     */
    private static TbAppInfo getTbAppInfo(String appId) {
        H5ConfigProvider configProvider = (H5ConfigProvider) H5Utils.getProvider(H5ConfigProvider.class.getName());
        if (configProvider != null) {
            JSONObject mappings = configProvider.getConfigJSONObject("mp_ap_tb_mappings");
            if (mappings.containsKey(appId)) {
                return mappings.getObject(appId, TbAppInfo.class);
            }
        }

        return null;
    }



    /**
     * Converts the mtop response into the JSON object passed to sendBridgeResult.
     */
    private static void sendMtopResult(final H5BridgeContext bridgeContext, SendMtopResponse responseDO) {
        JSONObject responseObj = new JSONObject();
        if (responseDO != null) {
            try{
                if (!responseDO.success) {
                    // "error" holds errorCode when it is all digits and 3 otherwise: errorCode
                    // "401" gives "401", while a code with letters gives 3.
                    responseObj.put("error", TextUtils.isDigitsOnly(responseDO.errorCode) ? responseDO.errorCode : 3);
                    responseObj.put("errorCode", responseDO.errorCode);
                    responseObj.put("message", responseDO.errorMsg);
                    responseObj.put("errorMessage", responseDO.errorMsg);
                }
                byte[] data = responseDO.data;
                if (data != null && data.length > 0) {
                    String resultData = new String(data, Charset.forName("UTF-8"));
                    if (!TextUtils.isEmpty(resultData)) {
                        JSONObject resultJson = JSON.parseObject(resultData);
                        // Keys parsed from the body are merged over the error fields, so a body
                        // "message" replaces the one set above.
                        responseObj.putAll(resultJson);
                        // Written after the merge, so the proxy's success flag overrides any
                        // "success" key in the body.
                        responseObj.put("success", responseDO.success);
                    }
                }
            }catch (Exception e){
                responseObj.put("message", e.getMessage());
                responseObj.put("errorMessage", e.getMessage());
                responseObj.put("errorCode", 6);
                responseObj.put("error", 6);
            }
        } else {
            bridgeContext.sendError(3, "unknown error");
        }
        bridgeContext.sendBridgeResult(responseObj);
    }

}
