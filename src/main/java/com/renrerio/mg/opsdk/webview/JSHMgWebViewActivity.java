/*
 * Hosts an H5 page in a JshH5WebView and hands most web behaviour to a JSHMgWebViewController
 * built in initView. onCreate sets hardware acceleration and the layout, starts the keyboard
 * listener and then runs initView. initView may wipe WebView data, installs a download listener,
 * sizes the web view and loads the URL from the "_url" extra. Back presses, activity results and
 * resume are forwarded to the controller, so webViewController must exist before those callbacks
 * arrive. Downloads go through a storage-permission check, and the pending URL and file name are
 * kept in fields so the permission result can finish the download.
 */
package com.renrerio.mg.opsdk.webview;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.githang.statusbar.StatusBarCompat;
import com.renrerio.mg.opsdk.R;
import com.renrerio.mg.opsdk.webview.utils.DownloadUtils;
import com.renrerio.mg.opsdk.webview.utils.JSHMgUtils;
import com.renrerio.mg.opsdk.webview.utils.JshMgBaseActivity;
import com.renrerio.mg.opsdk.webview.utils.KeyBoardListener;
import com.renrerio.mg.opsdk.webview.utils.ScreenUtils;
import com.renrerio.mg.opsdk.webview.view.JshH5WebView;

public class JSHMgWebViewActivity extends JshMgBaseActivity {

    private JSHMgWebViewController webViewController;
    private static final int REQUEST_PERMISSION = 1001;
    /**
     * Set by the download listener and read again in onRequestPermissionsResult; only the latest
     * request is kept, so a second download before the permission answer replaces the first.
     */
    private String mDownloadFileName;
    private String mDownloadUrl;

    private void initView() {
        StatusBarCompat.setLightStatusBar(this.getWindow(), true);
        JshH5WebView webView = findViewById(R.id.webView);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        // One-shot flag: it is reset to false before clearing, so cache, history and form data are
        // wiped on this launch only, until something sets the flag again.
        boolean isNeedClearData = sharedPreferences.getBoolean("clearMgopData", false);
        if (isNeedClearData) {
            sharedPreferences.edit().putBoolean("clearMgopData", false).apply();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            mDownloadUrl = url;
            mDownloadFileName = fileName;
            // With storage write permission already granted, the download starts at once;
            // otherwise it waits for onRequestPermissionsResult with REQUEST_PERMISSION, using the
            // stored URL and file name.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                DownloadUtils.downloadFile(JSHMgWebViewActivity.this, mDownloadUrl, mDownloadFileName,
                        () -> JSHMgUtils.showToast(context, "下载完成"));
            } else {
                ActivityCompat.requestPermissions(JSHMgWebViewActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        });


        FrameLayout rootView = findViewById(R.id.fl_root);
        ScreenUtils.enableTranslucentStatusBar(JSHMgWebViewActivity.this);
        // Without gesture navigation, the web view gets an explicit height from
        // ScreenUtils.getSceenHeight instead of relying on MATCH_PARENT alone.
        if (!ScreenUtils.navigationGestureEnabled(JSHMgWebViewActivity.this)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.height = ScreenUtils.getSceenHeight(JSHMgWebViewActivity.this);
            webView.setLayoutParams(layoutParams);
        }
        // Created before load and before any lifecycle callback that forwards to it.
        webViewController = new JSHMgWebViewController(this, webView, rootView);

        // A missing extra yields null, which is passed to load unchanged.
        String url = getIntent().getStringExtra("_url");
        webViewController.load(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webViewController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the page goes back or the activity closes
        // is decided entirely by the controller.
        webViewController.onBackBtnClick();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait drops FLAG_FULLSCREEN and forces non-fullscreen, and landscape does the
        // reverse; any other orientation value leaves the flags as they are.
        switch (newConfig.orientation) {
            //切换为竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            //切换为横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_jsh_mg_webview);
        KeyBoardListener.getInstance(this).init();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, is treated like a
            // denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadUtils.downloadFile(JSHMgWebViewActivity.this, mDownloadUrl, mDownloadFileName,
                        () -> JSHMgUtils.showToast(context, "下载完成"));
            } else {
                JSHMgUtils.showToast(this, "请允许访问存储目录以下载文件。");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // webViewController is assigned during onCreate, so it is non-null by the time onResume
        // runs.
        webViewController.onResume();
    }


}
