package com.renrerio.mg.opsdk.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.mg.opsdk.R;
import com.renrerio.mg.opsdk.webview.components.AbstractActivityResult;
import com.renrerio.mg.opsdk.webview.components.AppComponent;
import com.renrerio.mg.opsdk.webview.components.DefaultShareComponent;
import com.renrerio.mg.opsdk.webview.components.DefaultUploadVideoComponent;
import com.renrerio.mg.opsdk.webview.components.FileUtilComponent;
import com.renrerio.mg.opsdk.webview.components.LocationComponent;
import com.renrerio.mg.opsdk.webview.components.NavigateComponent;
import com.renrerio.mg.opsdk.webview.components.StorageComponent;
import com.renrerio.mg.opsdk.webview.components.UserInfoComponent;
import com.galdarix.ylh.marketing.college.utils.LogUtil;
import com.renrerio.mg.opsdk.webview.utils.JSHMgUtils;
import com.renrerio.mg.opsdk.webview.utils.OnActionItemClickListener;
import com.renrerio.mg.opsdk.webview.view.JSHMgActionSheet;
import com.renrerio.mg.opsdk.webview.view.JshH5WebView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * Serves as the target for WebView client callbacks, activity results and component replies. The
 * activity builds it from its WebView and root layout, and must forward onActivityResult calls to
 * it for choosers and PAGE_BACK receivers to complete.
 */
public class JSHMgWebViewController implements ActivityResultInterface,
        WebViewClientInterface,
        MessageCallbackInterface {
    /**
     * Static and shared by every controller. Call setWebViewConfig before a page sends any share
     * or video-upload message, because executeMessage reads getShareImpl and getUploadVideoImpl
     * from it without checking it first.
     */
    private static WebViewConfigInterface webViewConfig;
    /**
     * Receivers waiting for a PAGE_BACK result. Each controller's constructor replaces the list
     * with a new empty one, so receivers added before that point are dropped.
     */
    public static List<AbstractActivityResult> activityResults;
    public static final int PAGE_BACK = 9999;
    /**
     * Action of the broadcast sent when a REQUEST_CHOOSE_VIDEO result comes back OK; the chosen
     * video's URI string goes in the "uri" extra.
     */
    public static final String ACTION_CHOOSE_VIDEO = "com.renrerio.mgop.UPLOAD_VIDEO";

    public static final int REQUEST_CHOOSE_VIDEO = 1002;

    public static WebViewConfigInterface getWebViewConfig() {
        return webViewConfig;
    }

    private FileUtilComponent fileUtilComponent;
    private DefaultUploadVideoComponent defaultUploadVideoComponent;

    /**
     * The WebView clients are installed before the components are created, and every component
     * gets this controller so it can reply through callbackWithId.
     */
    JSHMgWebViewController(JSHMgWebViewActivity context, JshH5WebView webView, FrameLayout rootLayout) {
        this.activity = context;
        this.webView = webView;
        this.rootView = rootLayout;
        initWebView();
        initComponents();
        activityResults = new ArrayList<AbstractActivityResult>();

    }

    public static void setWebViewConfig(WebViewConfigInterface config) {
        webViewConfig = config;
    }

    private JshH5WebView webView;
    private JSHMgWebViewActivity activity;
    private FrameLayout rootView;

    private StorageComponent storageComponent;
    private AppComponent appComponent;
    private LocationComponent locationComponent;
    private UserInfoComponent userInfoComponent;
    private NavigateComponent navigateComponent;
    private DefaultShareComponent defaultShareComponent;


    private static final String BLANK = "about:bank";

    /**
     * Any URL with this prefix is treated as a bridge message and is never loaded as a page.
     */
    private static final String SCHEME = "jsbridge://";

    /**
     * 只有与容器打开的页面同一域名的页面才能调用原生方法
     */
    private String bridgeHost;

    /**
     * Each component receives the activity and this controller; executeMessage is the only code
     * shown that calls into them.
     */
    private void initComponents() {
        storageComponent = new StorageComponent(activity, this);
        appComponent = new AppComponent(activity, this);
        locationComponent = new LocationComponent(activity, this);
        userInfoComponent = new UserInfoComponent(activity, this);
        navigateComponent = new NavigateComponent(activity, this);
        defaultShareComponent = new DefaultShareComponent(activity, this);
        fileUtilComponent = new FileUtilComponent(activity, this);
        defaultUploadVideoComponent = new DefaultUploadVideoComponent(activity, this);
    }

    private void initWebView() {
        // Both clients are given this controller, which implements WebViewClientInterface and the
        // page-side callbacks.
        JshWebViewClient client = new JshWebViewClient(this);
        JshWebChromeClient webChromeClient = new JshWebChromeClient(this, activity, webView, rootView);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(webChromeClient);
        // The same chrome client is also registered with VdsAgent, in addition to the WebView
        // itself.
        VdsAgent.setWebChromeClient(webView, webChromeClient);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // This is a static switch, so remote debugging is turned off for every WebView in the
        // process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);

    }

    public void load(String url) {
        bridgeHost = url == null ? null : Uri.parse(url).getHost();
        webView.loadUrl(url);
        VdsAgent.loadUrl(webView, url);
    }

    /**
     * Only opens JSHMgWebViewActivity with the URL in the "_url" extra; nothing is loaded by this
     * method itself.
     */
    public static void load(Activity context, String url) {
        Intent intent = new Intent(context, JSHMgWebViewActivity.class);
        intent.putExtra("_url", url);
        context.startActivity(intent);
    }

    /**
     * Each pending callback must get exactly one onReceiveValue and then be set to null.
     * Delivering again is not allowed, and never delivering leaves the web file input stuck.
     * uploadMessage serves the legacy openFileChooser overloads.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It takes priority over uploadMessage when a
     * FILE_CHOOSER_RESULT_CODE result arrives.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Output target of the last photo capture. takePhoto clears videoUri and takeVideo clears
     * imageUri, so onActivityResultAboveL can tell which capture to fall back on.
     */
    private Uri imageUri;
    private Uri videoUri;
    /**
     * One request code is shared by every picker, camera and gallery launch, so all their results
     * go through the same branch of onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1000;
    /**
     * Size limit in KB passed to compressBitmap: 2048 KB, which is 2048 × 1024 bytes.
     */
    private final int MAX_PHOTO_SIZE = 2048;
    private final int TAG_HANDLE_BITMAP = 10001;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the controller.
     * The result of handleBitmap is therefore delivered on that thread and not on the worker
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (TAG_HANDLE_BITMAP == msg.arg1) {
                // The compressed cache file replaces the camera output as imageUri, and it is
                // returned as a one-element array.
                imageUri = (Uri) msg.obj;
                if (uploadMessageAboveL != null) {
                    Uri[] urisValue = new Uri[]{imageUri};
                    uploadMessageAboveL.onReceiveValue(urisValue);
                    uploadMessageAboveL = null;
                }
            }
        }
    };


    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith(SCHEME)) {
            String pageUrl = webView.getUrl();
            if (bridgeHost != null && pageUrl != null && bridgeHost.equals(Uri.parse(pageUrl).getHost())) {
                executeMessage(url);
            }
            return true;
        }
        // Returning false lets the WebView load ordinary URLs itself.
        return false;
    }

    /**
     * 消息传递
     */
    private void executeMessage(String url) {
        // Method names not listed below are ignored, and the page gets no reply.
        WebViewMessage message = new WebViewMessage(url);
        switch (message.getMethod()) {
            case "jPutStringValue":
                storageComponent.setStorage(message);
                break;
            case "jGetStringValue":
                storageComponent.getStorage(message);
                break;
            case "jRemoveStringValue":
                storageComponent.removeStorage(message);
                break;
            case "jClearStorage":
                storageComponent.clearStorage(message);
                break;
            case "jGetAppInfo":
                appComponent.getAppInfo(message);
                break;
            case "jGetStatusBarHeight":
                appComponent.getStatusBarHeight(message);
                break;
            case "jSetStatusBarStyle":
                appComponent.setStatusBarStyle(message);
                break;
            case "jGetLocationInfo":
                locationComponent.position(message);
                break;
            case "jGetUserInfo":
                userInfoComponent.getUserInfo(message);
                break;
            case "jGetLoginStatus":
                userInfoComponent.getLoginStatus(message);
                break;
            case "jGotoNativePage":
                navigateComponent.gotoNativePage(message);
                break;
            case "jCloseH5Container":
                navigateComponent.closeH5Container(message);
                break;
            case "jGotoOtherH5":
                navigateComponent.gotoOtherH5Page(message);
                break;
            case "jShareText":
                // Each of the four share branches takes its implementation from the static config
                // when the message arrives.
                defaultShareComponent.shareText(message, webViewConfig.getShareImpl());
                break;
            case "jShareImage":
                defaultShareComponent.shareImage(message, webViewConfig.getShareImpl());
                break;
            case "jShareWebPage":
                defaultShareComponent.shareWebPage(message, webViewConfig.getShareImpl());
                break;
            case "jShareMiniProgram":
                defaultShareComponent.shareMiniProgram(message, webViewConfig.getShareImpl());
                break;
            case "jSavePictureToAlbum":
                // The message is handled only after storage permission is granted. If it is
                // denied, a toast is shown and the page gets no reply through callbackWithId.
                requestPermissions(activity.getResources().getString(R.string.miss_storage_permission), new IPermissionCheck() {
                    @Override
                    public void havePermission() {
                        fileUtilComponent.savePictureToAlbum(message);
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case "jUploadVideo":
                // Video upload also needs CAMERA; all three permissions must be granted.
                requestPermissions(activity.getResources().getString(R.string.miss_storage_permission), new IPermissionCheck() {
                    @Override
                    public void havePermission() {
                        defaultUploadVideoComponent.uploadVideo(message, webViewConfig.getUploadVideoImpl());
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
        }
    }

    /**
     * Holds the deferred action that requestPermissions runs once every requested permission is
     * granted.
     */
    interface IPermissionCheck {
        void havePermission();
    }

    /**
     * 判断权限，如果已申请权限回调havePermission方法标识待执行操作，
     * 如果未申请权限，申请权限，申请成功后回调havePermission方法，
     * 申请失败提示失败原因，并以空结果结束等待中的网页文件选择
     *
     * @param missPermissionAlert 权限申请时提示信息
     * @param iPermissionCheck    判断通过后回掉
     * @param permissions         权限
     */
    private void requestPermissions(final String missPermissionAlert, final IPermissionCheck iPermissionCheck, String... permissions) {
        // RxPermissions.request emits a single Boolean, which is true only if all of the listed
        // permissions are granted.
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (iPermissionCheck != null) {
                                iPermissionCheck.havePermission();
                            }
                        } else {
                            if (!TextUtils.isEmpty(missPermissionAlert)) {
                                JSHMgUtils.showToast(activity, missPermissionAlert);
                            }
                            // 网页的文件选择在等结果时，未授权也要回调，否则该选择框不能再用
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each registered receiver gets the result once and is removed through the iterator, which
        // avoids a ConcurrentModificationException and empties the list.
        if (requestCode == PAGE_BACK) {
            Iterator<AbstractActivityResult> iterator = activityResults.iterator();
            while (iterator.hasNext()) {
                AbstractActivityResult result = iterator.next();
                result.onActivityResult(requestCode, resultCode, intent);
                iterator.remove();
            }

        }

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A chooser result that arrives with no pending callback is ignored.
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            // For the legacy callback, a cancelled pick or a missing intent yields null, and
            // otherwise the single data URI.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }


        // A chosen video is broadcast rather than delivered to a web callback; other parts of the
        // program must listen for ACTION_CHOOSE_VIDEO.
        if (requestCode == REQUEST_CHOOSE_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                Intent broadIntent = new Intent(ACTION_CHOOSE_VIDEO);
                broadIntent.putExtra("uri", intent.getDataString());
                activity.sendBroadcast(broadIntent);
            }
        }
    }

    void onBackBtnClick() {
        // Moves back through the page history first, and closes the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }


    @Override
    public void callbackWithId(String responseId, int code, String msg, String data) {
        // Messages sent without a responseId get no reply.
        if (TextUtils.isEmpty(responseId)) return;
        // The envelope is {"responseId": id, "responseData": {"code", "msg", "data"}}. data stays
        // a string, so structured data must already be serialized by the caller.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        Map<String, Object> webViewMessage = new HashMap<>();
        webViewMessage.put("responseId", responseId);
        webViewMessage.put("responseData", map);


        String message = JSON.toJSONString(webViewMessage);
        LogUtil.e("===json: " + message);
        try {
            // URL encoding turns quotes, backslashes and newlines into %XX sequences, so the
            // payload cannot break out of the single-quoted JS literal. Spaces become "+" (a real
            // "+" becomes %2B), so replacing "+" with "%20" only changes spaces. For example, a b'
            // becomes a%20b%27. If encoding throws, the raw JSON is used instead.
            message = URLEncoder.encode(message, "utf-8");
            message = message.replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page receives the percent-encoded text and not raw JSON.
        String str = String.format("JSBridge.handleMessageFromNative('%s');", message);
        webView.evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(this.getClass().getSimpleName(), s);
            }
        });
    }

    @Override
    public void onReceivedError(WebView webView, String errorCode, int errorLine, String detailError) {
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        LogUtil.e("===title:" + title);
    }

    public void pageRefresh(String json) {
        // Unlike callbackWithId, the JSON is escaped, not URL-encoded, so the page receives the
        // JSON text as it is. A null json turns into the literal string 'null', because
        // String.format prints null as "null".
        String str = String.format("JSBridge.pageRefresh('%s');", escapeForJsString(json));
        webView.evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(this.getClass().getSimpleName(), s);
            }
        });
    }


    /**
     * data is serialized as a nested object inside the map, not as a string. The result is escaped
     * and passed to JSBridge.pageBack.
     */
    private void pageCallback(int code, String msg, Map<String, Object> data) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        String str = String.format("JSBridge.pageBack('%s');", escapeForJsString(JSON.toJSONString(map)));
        webView.evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(this.getClass().getSimpleName(), s);
            }
        });
    }

    /**
     * 转义后可安全放入单引号包裹的JS字符串中
     */
    private static String escapeForJsString(String value) {
        // A null value stays null, and the caller's String.format then prints it as "null".
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added before quotes are not doubled
        // again. For example, O'Neil followed by a real newline becomes O\'Neil\n.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored before anything is launched. Returning true tells the WebView the
        // request is handled, so the callback must later be answered by the result, by denial or
        // by cancel.
        uploadMessageAboveL = filePathCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // capture comes from the page's input capture attribute and selects the direct camera
            // path.
            boolean capture = fileChooserParams.isCaptureEnabled();
            openImageChooserActivity(fileChooserParams.getAcceptTypes(), capture);
        }
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The legacy overloads ignore acceptType and capture and always open the generic picker.
        uploadMessage = uploadMsg;
        openImageChooserActivity();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        uploadMessage = uploadMsg;
        openImageChooserActivity();
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Besides being called from onActivityResult, this checks the code and the pending
        // callback again on its own.
        if (requestCode != FILE_CHOOSER_RESULT_CODE
                || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select ClipData is collected first. If the intent also carries data, the
                // single URI below replaces the whole list.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } else {
            // A cancelled or failed result is answered with null right away.
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        // No URIs came back, which is usual for camera captures written to EXTRA_OUTPUT. The code
        // then falls back to whichever capture target the last takePhoto or takeVideo set.
        if (results == null) {
            if (imageUri != null) {
                try {
                    // The photo is decoded from imageUri and passed to handleBitmap, which answers
                    // the callback later through handler. If decoding throws, the exception is
                    // only printed.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                    if (bitmap != null) {
                        handleBitmap(bitmap);
                    } else {
                        uploadMessageAboveL.onReceiveValue(results);
                        uploadMessageAboveL = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (videoUri != null && uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{videoUri});
                uploadMessageAboveL = null;
            }
        } else {
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }


    private void openImageChooserActivity() {
        // Opens a chooser over any openable content of any MIME type.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE);
    }

    private void openImageChooserActivity(String[] acceptTypeList, boolean... cameraMode) {
        List<String> acceptTypes = Arrays.asList(acceptTypeList);
        if (acceptTypes.contains("image/*")) {
            // cameraMode[0] is the capture flag. When it is true, the camera opens directly with
            // no action sheet.
            if (cameraMode != null && cameraMode.length > 0 && cameraMode[0]) {
                requestPermissions(activity.getResources().getString(R.string.miss_camera_permission), new IPermissionCheck() {
                    @Override
                    public void havePermission() {
                        takePhoto();
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

            } else {
                // Without capture, an action sheet offers the camera (position 0) or the gallery
                // (position 1).
                requestPermissions(activity.getResources().getString(R.string.miss_camera_permission), new IPermissionCheck() {
                    @Override
                    public void havePermission() {
                        List<String> actionSheets = new ArrayList<>();
                        actionSheets.add("拍照");
                        actionSheets.add("相册");
                        final JSHMgActionSheet actionSheet = new JSHMgActionSheet(activity, actionSheets, new OnActionItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case 0:
                                        takePhoto();
                                        break;
                                    case 1:
                                        Intent i = new Intent();
                                        i.setType("image/*");
                                        i.setAction(Intent.ACTION_GET_CONTENT);
                                        activity.startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        // Dismissing the sheet answers whichever callback is pending with null, so
                        // the web input can be used again.
                        actionSheet.setOnCancelListener((dialog) -> {
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            } else if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                        });
                        actionSheet.show();
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (acceptTypes.contains("video/*")) {
            if (cameraMode != null && cameraMode.length > 0 && cameraMode[0]) {
                requestPermissions(activity.getResources().getString(R.string.miss_camera_permission), new IPermissionCheck() {
                    @Override
                    public void havePermission() {
                        // No EXTRA_OUTPUT is set and the capture URIs are not reset, so the result
                        // depends on the data in the returned intent.
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        activity.startActivityForResult(takeVideoIntent, FILE_CHOOSER_RESULT_CODE);
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                // Same two-option flow as for images, with recording at position 0 and gallery at
                // position 1.
                requestPermissions(activity.getResources().getString(R.string.miss_camera_permission), new IPermissionCheck() {
                    @Override
                    public void havePermission() {
                        List<String> actionSheets = new ArrayList<>();
                        actionSheets.add("录制");
                        actionSheets.add("相册");
                        final JSHMgActionSheet actionSheet = new JSHMgActionSheet(activity, actionSheets, new OnActionItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case 0:
                                        takeVideo();
                                        break;
                                    case 1:
                                        Intent i = new Intent();
                                        i.setType("video/*");
                                        i.setAction(Intent.ACTION_GET_CONTENT);
                                        activity.startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        // Same cancel handling as for the image sheet.
                        actionSheet.setOnCancelListener((dialog) -> {
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            } else if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                        });
                        actionSheet.show();
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            // The generic picker for all other accept types, launched without asking for
            // permissions.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            activity.startActivityForResult(Intent.createChooser(i, "文件选择"), FILE_CHOOSER_RESULT_CODE);
        }
    }

    private void takePhoto() {
        // Clearing videoUri makes onActivityResultAboveL take the image fallback for this capture.
        videoUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app resolves or the file cannot be created, nothing is launched and the web
        // callback stays pending.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                activity.startActivityForResult(takePictureIntent, FILE_CHOOSER_RESULT_CODE);
            }
        }
    }

    private void takeVideo() {
        // Clearing imageUri makes the fallback return videoUri instead of decoding a photo.
        imageUri = null;
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            File videoFile = createVideoFile();
            if (videoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Uses the same FileProvider authority and the same Android N rule as
                    // takePhoto.
                    videoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                activity.startActivityForResult(takeVideoIntent, FILE_CHOOSER_RESULT_CODE);
            }
        }
    }

    private File createImageFile() {
        // Gives a name like JPEG_<yyyyMMdd_HHmmss>_<random digits>.jpg. createTempFile adds the
        // random part, so two captures within the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app-specific external Pictures directory. An IOException returns null, and
        // takePhoto then launches nothing.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = null;
        try {
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    private File createVideoFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "VIDEO_" + timeStamp + "_";
        // Videos are also placed in the external Pictures directory, under the VIDEO_ prefix with
        // a .mp4 suffix.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File videoFile = null;
        try {
            videoFile = File.createTempFile(videoFileName, ".mp4", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return videoFile;
    }

    /**
     * Re-encodes as JPEG at quality 100, then 90, 80 and so on, until the size in whole KB is at
     * most imageSize. Integer division means 2048 × 1024 + 1023 bytes counts as 2048 KB and
     * passes, while 2100000 bytes is 2050 KB and triggers another pass.
     */
    private ByteArrayOutputStream compressBitmap(Bitmap bitmap, long imageSize) {
        int options = 100;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
        while (outputStream.toByteArray().length / 1024 > imageSize) {
            // The stream is reset before each pass so its size reflects only the latest encoding.
            outputStream.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
        }
        return outputStream;
    }


    /**
     * Compression and file writing run on a new thread to keep them off the thread that called
     * this method. The result goes back through handler, which answers uploadMessageAboveL.
     */
    private void handleBitmap(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ByteArrayOutputStream bos = compressBitmap(bitmap, MAX_PHOTO_SIZE);
                File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // Inside File(parent, child) the leading slash still resolves under the Downloads
                // directory, giving <Downloads>/jshOp/imgCache.
                File customDir = new File(externalFilesDir, "/jshOp/imgCache");
                if (!customDir.exists()) {
                    customDir.mkdirs();
                }
                // Using the current millisecond as the name gives a new file per capture. Any
                // existing file with the same name is deleted so the new file starts empty.
                String name = System.currentTimeMillis() + ".jpg";
                File photo = new File(customDir.getPath(), name); // 最后通过FILE类型的参数new一个文件
                if (photo.exists()) {
                    photo.delete();
                }
                FileOutputStream fos;
                try {
                    photo.createNewFile();
                    fos = new FileOutputStream(photo);// 新建一个FileOutputStream对象
                    fos.write(bos.toByteArray());
                    fos.flush();
                    fos.close();
                    String path = photo.getPath();
                    // Builds a plain file URI such as file:/…/jshOp/imgCache/123.jpg. This is not
                    // a FileProvider URI, and the WebView reads it directly.
                    String uriString = "file:" + path;
                    Message message = new Message();
                    message.arg1 = TAG_HANDLE_BITMAP;
                    message.obj = Uri.parse(uriString);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // If writing fails, the exception is only printed, no message is sent, and the
                    // web callback stays pending.
                    e.printStackTrace();
                }

            }
        }.start();

    }


}
