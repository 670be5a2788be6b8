/*
 * WebView subclass that configures its own settings on construction and adds long-press saving of
 * images. Each constructor stores the context and calls initWebView, which appends an app tag to
 * the user agent, enables JavaScript, DOM storage and an app cache in the app's cache directory,
 * and installs a long-click listener. Confirming the dialog shown for an image sends data URLs to
 * saveBase64ToFile, which decodes them into a PNG under the external Pictures directory, and other
 * URLs to saveImageUrlToFile, which hands the download to JSHMgSaveImageUtil.
 */
package com.renrerio.mg.opsdk.webview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galdarix.ylh.marketing.college.utils.LogUtil;
import com.renrerio.marketingcollege.utils.OnDownloadImageListener;
import com.renrerio.mg.opsdk.webview.utils.JSHMgSaveImageUtil;
import com.renrerio.mg.opsdk.webview.utils.JSHMgUtils;
import com.galdarix.ylh.marketing.college.dialog.OnDialogButtonClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class JshH5WebView extends WebView {

    /**
     * Kept from the constructor because the long-press dialog is built with it.
     */
    private Context mContext;

    public JshH5WebView(Context context) {
        super(context);
        this.mContext = context;
        initWebView();
    }

    public JshH5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWebView();
    }

    public JshH5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = getSettings();
        String defaultUserAgent = webSettings.getUserAgentString();
        String userAgentSuffix = "jsh/android/1.0";
        // The suffix is joined with "; ", e.g. a default agent "X" becomes "X; jsh/android/1.0".
        webSettings.setUserAgentString(defaultUserAgent + "; " + userAgentSuffix);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false); // 缩放
        webSettings.setAllowFileAccess(true);// 访问文件
        webSettings.setTextZoom(100); //防止网页字体跟着系统显示设置字体变化
        webSettings.setDefaultTextEncodingName("UTF-8");
        //硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 开启H5(APPCache)缓存功能
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes, an 8 MiB cap for the app cache.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        final String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //长按保存图片
        setOnLongClickListener(v -> {
            final HitTestResult result = ((WebView) v).getHitTestResult();
            int type = result.getType();
            // Only image hits open the dialog; on links or text nothing happens, yet the return
            // below still consumes the long press.
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                //弹出对话框
                final String extra = result.getExtra();
                new JSHMgConfirmDialog(mContext, "保存图片到相册？", "保存", new OnDialogButtonClickListener() {
                    @Override
                    public void onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDialogButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        // Any extra starting with "data" is treated as a data URL and decoded
                        // locally; everything else goes to the network download path.
                        if (extra.startsWith("data")) {
                            saveBase64ToFile(extra);
                        } else {
                            saveImageUrlToFile(extra);
                        }
                    }
                }).show();
            }
            return true;
        });
    }

    /**
     * 将网页base64图片数据保存到本地相册
     *
     * @param base64Content 网页返回的base64图片内容
     */
    final void saveBase64ToFile(String base64Content) {
        // Keeps the text after the first comma, e.g. "data:image/png;base64,ABCD" yields "ABCD";
        // with no comma indexOf gives -1 and substring(0) keeps the whole string.
        final int startIndex = base64Content.indexOf(",");
        String subBase64 = base64Content.substring(startIndex+1);
        File dirPictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // 创建Pictures目录
        if (!dirPictures.exists())
            dirPictures.mkdir();
        // The millisecond timestamp keeps saves from overwriting each other unless two land in the
        // same millisecond.
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(dirPictures, fileName);
        OutputStream out = null;
        try {
            // A payload that is not base64 (e.g. "data:image/svg+xml,<svg ...>") fails here too.
            byte[] bt = Base64.decode(subBase64, Base64.DEFAULT);
            out = new FileOutputStream(file);
            out.write(bt);
            out.close();
        } catch (Exception e) {
            JSHMgUtils.showToast(getContext(), "图片保存失败，请稍后重试");
            e.printStackTrace();
            // The finally block still runs before this return, and no media-scan broadcast or
            // success toast is sent.
            return;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
        //发送广播，通知刷新图库的显示
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        getContext().sendBroadcast(intent);
        JSHMgUtils.showToast(getContext(), "图片保存成功");
    }

    /**
     * 将图片链接的内容保存到本地
     *
     * @param urlString 网络图片链接
     */
    final void saveImageUrlToFile(String urlString) {
        // Results come back only through these callbacks, which show toasts or log the saved and
        // failed URL lists.
        new JSHMgSaveImageUtil().saveImageToPhotos(getContext(), urlString, new OnDownloadImageListener() {
            @Override
            public void onSaveStart() {
                JSHMgUtils.showToast(getContext(), "开始保存图片...");
            }

            @Override
            public void onSaveComplete() {
                JSHMgUtils.showToast(getContext(), "图片保存成功");
            }

            @Override
            public void onSaveUrls(List<String> saveUrls, List<String> failedUrls) {
                LogUtil.e("onSaveUrls: " + saveUrls.toString() + "----" + failedUrls.toString());
            }
        });
    }
}
