/*
 * Stand-in for the class SDK vendor's platform core (com.pelvador.framework.PelvadorSDK, not
 * served). Its package check stays in force: init() authorises the SDK only when the running
 * app's package name and signing-certificate SHA-1 equal those given to setPackageCheck. Unless
 * authorised, join() refuses every service with ERROR_UNAUTHORISED, as an unauthorised SDK does.
 * There is no vendor IM transport here: an authorised join only reports the connected state.
 */
package com.pelvador.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvador.framework.connect.IVHService;
import com.pelvador.message.ConnectServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class PelvadorSDK {
    private static final String TAG = "PelvadorSDK";
    /** join() refused: the SDK is not authorised for this app */
    public static final int ERROR_UNAUTHORISED = 10401;

    private static PelvadorSDK instance;

    public String mUserId;
    private String checkPackage;
    private String checkCert;
    private String appId;
    private boolean authorised;
    private boolean startService = true;
    private final List<IVHService> services = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PelvadorSDK getInstance() {
        if (instance == null) {
            instance = new PelvadorSDK();
        }
        return instance;
    }

    public void setPackageCheck(String packageName, String certSha1) {
        checkPackage = packageName;
        checkCert = certSha1;
    }

    public void init(Context context, String appId, String extra) {
        this.appId = appId;
        String pkg = context.getPackageName();
        String cert = certSha1(context);
        authorised = checkPackage != null && checkPackage.equals(pkg)
                && checkCert != null && checkCert.equalsIgnoreCase(cert);
        if (!authorised) {
            Log.e(TAG, "SDK not authorised for package " + pkg + " (certificate " + cert + ")");
        }
    }

    public boolean isAuthorised() {
        return authorised;
    }

    public void setBiz(String roleType, String bizId, String bizDes01, String bizDes02) {
        Log.d(TAG, "biz " + roleType + " " + bizId + " " + bizDes01 + " " + bizDes02);
    }

    public void setUserInfo(String json) {
        try {
            mUserId = new JSONObject(json).optString("third_party_user_id");
        } catch (JSONException e) {
            mUserId = null;
        }
    }

    public String getmUserId() {
        return mUserId;
    }

    public void setStartService(boolean start) {
        startService = start;
    }

    public void join(final IVHService service) {
        if (!authorised) {
            report(service, ConnectServer.State.STATE_CONNECTIONG, ERROR_UNAUTHORISED);
            return;
        }
        if (!services.contains(service)) {
            services.add(service);
        }
        report(service, ConnectServer.State.STATE_CONNECTED, 0);
    }

    public void leave(IVHService service) {
        if (services.remove(service)) {
            report(service, ConnectServer.State.STATE_DISCONNECT, 0);
        }
    }

    private void report(final IVHService service, final ConnectServer.State state, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                service.onConnectStateChanged(state, code);
            }
        });
    }

    /** SHA-1 of the first signing certificate as "AA:BB:…", or "" when the app has none */
    private static String certSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
