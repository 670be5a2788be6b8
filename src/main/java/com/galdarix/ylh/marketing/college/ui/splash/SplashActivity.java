/*
 * Shows a fullscreen splash image, then walks a gated start-up chain: a service agreement on first
 * launch, the install-unknown-apps permission on Android 8.0 and later, and a server request for
 * the latest app version. A newer version opens an upgrade dialog that downloads the APK and hands
 * it to the system installer. Otherwise, after a 2000 ms delay, it opens a one-page guide on the
 * first run or goes straight to login. onResume restarts the chain each time the screen comes
 * back, so progress is kept in Configurations flags and in mDownloadFlag. A sticky EventBus event
 * about platform updating can cut the chain short and close the screen.
 */
package com.galdarix.ylh.marketing.college.ui.splash;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.adapter.FullscreenFragmentAdapter;
import com.galdarix.ylh.marketing.college.bean.AppVersionResponse;
import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;
import com.galdarix.ylh.marketing.college.dialog.CommonConfirmDialog;
import com.galdarix.ylh.marketing.college.dialog.OnDialogButtonClickListener;
import com.galdarix.ylh.marketing.college.dialog.ServiceAgreementConfirmDialog;
import com.galdarix.ylh.marketing.college.dialog.ServiceAgreementDialog;
import com.galdarix.ylh.marketing.college.dialog.UpgradeDialog;
import com.galdarix.ylh.marketing.college.request.Consts;
import com.galdarix.ylh.marketing.college.request.HttpRequestCallBack;
import com.galdarix.ylh.marketing.college.request.JSHRequests;
import com.galdarix.ylh.marketing.college.ui.img.FullscreenImageFragment;
import com.galdarix.ylh.marketing.college.ui.login.LoginActivity;
import com.galdarix.ylh.marketing.college.utils.Configurations;
import com.galdarix.ylh.marketing.college.utils.JSHUtils;
import com.renrerio.marketingcollege.utils.ScreenUtils;
import com.renrerio.marketingcollege.base.BaseMvpActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements HttpRequestCallBack so the version reply from JSHRequests comes back through
 * onLoadData.
 */
public class SplashActivity extends BaseMvpActivity<SplashPresenter, SplashView> implements SplashView,
        HttpRequestCallBack {

    /**
     * Request id passed to getAppVersion and matched in onLoadData to pick out the version reply.
     */
    public static final int MSG_GET_APP_VERSION = 1000;

    private ImageView mIvSplash;
    /**
     * 下载切换
     */
    private LinearLayout mDownloadInfoLl;
    private ProgressBar mDownloadProgressPb;
    private TextView mUpdateInfoTv;
    /**
     * Handle of the running APK download, kept so onBackPressed can cancel it; it stays null until
     * the user accepts an upgrade.
     */
    private org.xutils.common.Callback.Cancelable mDownloadRequest;
    /**
     * Starts true and turns false once an upgrade download is accepted, so later onResume calls do
     * not send another version request while the download or installer runs.
     */
    private boolean mDownloadFlag = true;

    /**
     * Created in initData; it runs the delayed judgeResult calls, and onBackPressed clears them.
     */
    private Handler mHandler;

    /**
     * 首次登陆时的对话框确认
     */
    private ServiceAgreementConfirmDialog mServiceAgreementConfirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏切换
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        StatusBarCompat.setTranslucent(getWindow(), true);
        mIvSplash = findViewById(R.id.iv_splash);
        mDownloadInfoLl = findViewById(R.id.ll_download_info);
        mDownloadProgressPb = findViewById(R.id.pb_download_progress);
        mUpdateInfoTv = findViewById(R.id.tv_update_info);
        mGuideVp = findViewById(R.id.vp_guide);
        // Built once here but shown only by checkIsAndroidO. Its button opens the system page
        // where this app can be allowed to install packages, and the outcome is re-read in
        // onResume when the user returns. Cancel does nothing, and setCancelable(false) keeps the
        // dialog up until the user leaves for settings.
        mPermissionDialog = new CommonConfirmDialog(this, "请允许营销课堂使用您的安装权限以便保持随时更新\n\n点击前往设置->选择营销课堂->打开允许安装应用",
                "前往设置",
                new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {

                    }
                }, true);
        mPermissionDialog.setCancelable(false);
        // The download progress area stays hidden until an upgrade download starts.
        mDownloadInfoLl.setVisibility(View.GONE);

        // The guard avoids a double registration. Registering here also delivers any sticky
        // PlatformUpdatingBean.DataBean to platformUpdating straight away.
        if (!EventBus.getDefault().isRegistered(this)) {// 注册EventBus
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initData() {

        int[] screenSize = ScreenUtils.getScreenSize(this, true);
        // The long-screen image is used when width over height is below 9/16 = 0.5625. For
        // example, 1080/2340 ≈ 0.46 picks the _x image, while 1080/1920 = 0.5625 is not below it
        // and picks the standard one.
        boolean isLongScreen = (screenSize[0] * 1.0 / screenSize[1]) < (9 * 1.0 / 16);
        if (isLongScreen) {
            loadSplashImg("file:///android_asset/images/img_splash_w24_x.png");
        } else {
            loadSplashImg("file:///android_asset/images/img_splash_w24.png");
        }

        mHandler = new Handler();

    }

    /**
     * 请求安装未知来源应用权限的请求码
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 2000;
    /**
     * 首次安卓设备登陆时的协议
     */
    private ServiceAgreementDialog mServiceAgreementDialog;
    /**
     * 首次安装无安装权限
     */
    private CommonConfirmDialog mPermissionDialog;

    /**
     * Only defers to super; returning from the install-permission settings page is handled by
     * onResume, which rechecks the permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from settings or from the installer. The
        // first-login flag skips the agreement once it has been accepted, and mDownloadFlag stops
        // a second version request after a download begins.
        if (Configurations.isLoginFirst(this)) {
            showServiceAgreementDialog();
        } else {
            checkIsAndroidO();
        }
    }

    /**
     * The agreement dialog is created once and reused. Accepting clears the first-login flag and
     * continues to the permission check; declining opens the confirm dialog.
     */
    private void showServiceAgreementDialog() {
        if (mServiceAgreementDialog == null) {
            mServiceAgreementDialog = new ServiceAgreementDialog(this, new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(Dialog dialog) {
                    dialog.dismiss();
                    Configurations.setLoginFirst(SplashActivity.this, false);
                    checkIsAndroidO();
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    mServiceAgreementDialog.dismiss();
                    showConfirmDialog();
                }
            });
        }

        mServiceAgreementDialog.setCanceledOnTouchOutside(false);
        mServiceAgreementDialog.show();
    }

    /**
     * Its confirm button reopens the agreement and its cancel button closes the splash screen, so
     * start-up never continues without acceptance.
     */
    private void showConfirmDialog() {
        if (mServiceAgreementConfirmDialog == null) {
            mServiceAgreementConfirmDialog = new ServiceAgreementConfirmDialog(this, new OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(Dialog dialog) {
                    showServiceAgreementDialog();
                    dialog.dismiss();
                }

                @Override
                public void onCancelClick(Dialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        }

        mServiceAgreementConfirmDialog.setCanceledOnTouchOutside(false);
        mServiceAgreementConfirmDialog.show();
    }

    /**
     * From Android 8.0 (O), installing a downloaded APK needs the per-app install permission.
     * Without it, the settings dialog is shown and the chain waits for the next onResume. The
     * dismiss covers coming back with the dialog still showing after the permission was granted.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                if (mPermissionDialog.isShowing()) {
                    mPermissionDialog.dismiss();
                }
                checkApkVersion();//发送请求
            } else {
                //请求安装未知应用来源的权限
                mPermissionDialog.show();
            }
        } else {
            checkApkVersion();//发送请求
        }
    }

    /**
     * The request is skipped once mDownloadFlag is false; its reply arrives in onLoadData.
     */
    private void checkApkVersion() {
        if (mDownloadFlag) {
            JSHRequests.getAppVersion(this, this, MSG_GET_APP_VERSION);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing pending callbacks keeps a delayed judgeResult from opening the guide or login
        // after the user has backed out. Cancelling the download triggers its onCancelled
        // callback.
        mHandler.removeCallbacksAndMessages(null);
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private ViewPager mGuideVp;

    /**
     * The RESOURCE strategy keeps the decoded image in Glide's disk cache.
     */
    private void loadSplashImg(String imgUrl) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(imgUrl).apply(options).into(mIvSplash);
    }

    @Override
    public void onLoadData(int msgWhat, int msgStatus, String data) {
        if (msgWhat == MSG_GET_APP_VERSION) {
            if (msgStatus == Consts.HTTP_REQUEST_OK) {
                handleUpdate(data);
            } else {
                // A failed request does not block start-up; the chain moves on after the same 2000
                // ms delay.
                mHandler.postDelayed(() -> judgeResult(), 2000);
            }
        }
    }

    /**
     * 处理版本更新
     */
    private void handleUpdate(String data) {
        Gson gson = new Gson();
        AppVersionResponse appVersionBean = gson.fromJson(data, AppVersionResponse.class);
        // An unsuccessful reply, an empty data list or a blank version number skips the update
        // check and continues as if the app were up to date.
        if (!appVersionBean.isSuccess() || appVersionBean.getData().size() <= 0
                || TextUtils.isEmpty(appVersionBean.getData().get(0).getVersionNum())) {
            mHandler.postDelayed(() -> judgeResult(), 2000);
            return;
        }

        String newVersionNum = appVersionBean.getData().get(0).getVersionNum();
        String currentVersionNum = JSHUtils.getVersionName(SplashActivity.this);
        // The WebView cache check runs for every usable reply, before the version comparison,
        // using the H5 version of the first entry.
        JSHUtils.clearWebViewCache(this, appVersionBean.getData().get(0).getH5Version());
        // Identical version strings mean no update. Any other string goes to the numeric
        // comparison below.
        if (currentVersionNum.equals(newVersionNum)) {
            // 无需更新
            mHandler.postDelayed(() -> judgeResult(), 2000);
        } else {
            // missing minor or patch parts count as 0 ("1.1" is 1.1.0)
            String[] versionNumStrings = (newVersionNum + ".0.0").split("\\.");
            // The version name becomes a number comparable with the installed versionCode: the
            // major part as is, with minor and patch padded to two digits. For example, "2.3.15"
            // gives "2"+"03"+"15" = 20315, and "1.1" splits into 1, 1, 0 and gives 10100. Parts
            // beyond the third are ignored.
            StringBuilder serverVersion = new StringBuilder();
            serverVersion.append(versionNumStrings[0]);
            if (versionNumStrings[1].length() > 1) {
                serverVersion.append(versionNumStrings[1]);
            } else {
                serverVersion.append("0").append(versionNumStrings[1]);
            }

            if (versionNumStrings[2].length() > 1) {
                serverVersion.append(versionNumStrings[2]);
            } else {
                serverVersion.append("0").append(versionNumStrings[2]);
            }

            // An update is offered only if the derived number is greater than the installed
            // versionCode; an equal or lower number takes the normal delayed path. A mandatory
            // flag of "T" is passed to the upgrade dialog.
            if (Integer.parseInt(serverVersion.toString()) > JSHUtils.getVersionCode(SplashActivity.this)) {
                // 更新
                UpgradeDialog upgradeDialog = new UpgradeDialog(SplashActivity.this, appVersionBean.getData().get(0).getVersionNum(),
                        appVersionBean.getData().get(0).getVersionDescInfo(),
                        "T".equals(appVersionBean.getData().get(0).getVersionMandatoryUpgrade()),
                        new OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(Dialog dialog) {
                                // Blocks further version requests from onResume while this
                                // download and the install are in progress.
                                mDownloadFlag = false;
                                dialog.dismiss();
                                // The APK is saved in the app's external files directory as
                                // app_<version>.apk, for example app_2.3.15.apk.
                                File apkFile = new File(SplashActivity.this.getExternalFilesDir(""),
                                        "app_" + appVersionBean.getData().get(0).getVersionNum() + ".apk");

                                String apkFilePath = apkFile.getAbsolutePath();
                                String apkUrl = appVersionBean.getData().get(0).getDownloadUrl();
                                RequestParams request = new RequestParams(apkUrl);
                                request.setSaveFilePath(apkFilePath);
                                // xUtils streams the response to the save path and reports
                                // progress and the outcome through the callbacks below.
                                mDownloadRequest = x.http().get(request, new org.xutils.common.Callback
                                        .ProgressCallback<File>() {
                                    @Override
                                    public void onWaiting() {

                                    }

                                    @Override
                                    public void onStarted() {

                                    }

                                    @Override
                                    public void onLoading(long total, long current, boolean isDownloading) {
                                        // The percentage is current*100/total, so 5 MB of 20 MB
                                        // gives 25.
                                        int progress = (int) ((current * 100) / total);
                                        LogUtil.e("===onProgressUpdate=>" + progress);
                                        mDownloadInfoLl.setVisibility(View.VISIBLE);
                                        mDownloadProgressPb.setProgress(progress);
                                        mUpdateInfoTv.setText("数据拼命加载中 " + progress + "%");
                                    }

                                    @Override
                                    public void onSuccess(File result) {
                                        mUpdateInfoTv.setText("下载完成");
                                        //放开安装包的文件权限
                                        result.setReadable(true, false);

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        LogUtil.e("===onSuccess=>" + result.getAbsolutePath());
                                        LogUtil.e("===onSuccess=>" + result.exists());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                                            LogUtil.e("===onSuccess=> sdk > N");
                                            intent.setDataAndType(FileProvider.getUriForFile(SplashActivity.this,
                                                    JSHUtils.getJshFileProvider(SplashActivity.this), result),
                                                    "application/vnd.android.package-archive");
                                        } else {
                                            intent.setDataAndType(Uri.fromFile(result),
                                                    "application/vnd.android.package-archive");
                                        }
                                        // Opens the system installer. When the user comes back,
                                        // onResume sends no new version request because
                                        // mDownloadFlag is false.
                                        SplashActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        ex.printStackTrace();
                                        // A failed download only updates the text. The screen
                                        // stays on the splash and does not move on to the guide or
                                        // login.
                                        mUpdateInfoTv.setText("下载失败，请稍后重试");
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {
                                        mUpdateInfoTv.setText("下载取消，请稍后重试");
                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                                // The progress area is shown at once, before the first progress
                                // callback arrives.
                                mDownloadInfoLl.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onCancelClick(Dialog dialog) {
                                dialog.dismiss();
                                // Skipping the upgrade moves on immediately, without the 2000 ms
                                // delay used elsewhere.
                                judgeResult();
                            }
                        });
                // Back and outside taps cannot dismiss the upgrade dialog, so the user must pick a
                // button.
                upgradeDialog.setCancelable(false);
                upgradeDialog.show();
            } else {
                // 无需更新
                mHandler.postDelayed(() -> judgeResult(), 2000);
            }
        }
    }

    /**
     * Shows the guide until it has been marked as seen, which happens when its page is tapped;
     * after that, start-up goes straight to login.
     */
    private void judgeResult() {
        boolean isShowedGuide = Configurations.isShowedSplashGuide(this);
        if (!isShowedGuide) {
            showGuideView();
        } else {
            startLoginActivity();
        }
    }

    /**
     * 启动登录页
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Passes the current first-login flag to the login screen.
        intent.putExtra("market_college_first_login_20210601", Configurations.isLoginFirst(this));
        startActivity(intent);
        // Finishing the splash keeps it off the back stack, so back from login leaves the app.
        finish();
    }

    /**
     * Sticky and on the main thread, so an event posted before registration is still delivered. It
     * sets the app code to "study-h5", opens the platform-updating page and closes the splash.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void platformUpdating(PlatformUpdatingBean.DataBean data) {
        data.setAppCode("study-h5");
        JSHUtils.showPlatformUpdatingPage(this, data);
        finish();
    }

    /**
     * 显示引导页
     */
    private void showGuideView() {
        // The guide pager is made visible over the splash image.
        mGuideVp.setVisibility(View.VISIBLE);

        int[] screenSize = ScreenUtils.getScreenSize(this, true);
        double screenRatio = screenSize[0] * 1.0 / screenSize[1];
        // Uses the same 9/16 width-to-height test as initData to choose the long-screen guide
        // image.
        boolean isLongScreen = screenRatio < (9 * 1.0 / 16);
        List<FullscreenImageFragment> fragments = new ArrayList<>();

        FullscreenImageFragment fragment1 = new FullscreenImageFragment();
        Bundle args = new Bundle();
        if (isLongScreen) {
            args.putString("IMAGE_URL", "file:///android_asset/images/img_guide_x.png");
        } else {
            args.putString("IMAGE_URL", "file:///android_asset/images/img_guide.png");
        }
        fragment1.setArguments(args);
        // Tapping the only guide page records it as seen, so later launches skip the guide, then
        // opens login.
        fragment1.setOnImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configurations.setShowedSplashGuide(SplashActivity.this, true);
                startLoginActivity();
            }
        });
        fragments.add(fragment1);

        FullscreenFragmentAdapter fragmentAdapter = new FullscreenFragmentAdapter(getSupportFragmentManager(),
                fragments);
        mGuideVp.setAdapter(fragmentAdapter);
        // Setting the offscreen limit to the page count, which is one here, keeps every guide page
        // alive.
        mGuideVp.setOffscreenPageLimit(fragments.size());
    }
}
