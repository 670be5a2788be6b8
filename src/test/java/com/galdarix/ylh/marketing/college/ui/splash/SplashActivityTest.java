/*
 * Drives SplashActivity through its steps in order. First comes the service-agreement dialog while
 * isLoginFirst is set, then the install-permission dialog. Last is a version request to the
 * AppShellApi server, whose published release leads either to an UpgradeDialog or to a 2 s delayed
 * step into the guide pager or LoginActivity. startPastGates sets the agreement flag and the
 * install permission so tests begin at the version check, and awaitVersionAnswer waits until that
 * step is scheduled or the dialog is showing. tearDown removes sticky EventBus events so that the
 * maintenance bean does not reach later tests.
 */
package com.galdarix.ylh.marketing.college.ui.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.standin.AppShellApi;
import com.example.standin.StandIn;
import com.galdarix.ylh.marketing.college.R;
import com.galdarix.ylh.marketing.college.bean.PlatformUpdatingBean;
import com.galdarix.ylh.marketing.college.dialog.ServiceAgreementConfirmDialog;
import com.galdarix.ylh.marketing.college.dialog.ServiceAgreementDialog;
import com.galdarix.ylh.marketing.college.dialog.UpgradeDialog;
import com.galdarix.ylh.marketing.college.ui.OtherH5Activity;
import com.galdarix.ylh.marketing.college.ui.PlatformUpdatingActivity;
import com.galdarix.ylh.marketing.college.ui.login.LoginActivity;
import com.galdarix.ylh.marketing.college.utils.Configurations;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash jobs through SplashActivity and the stand-in server (version API, APK download).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;
    private AppShellApi server;

    @Before
    public void setUp() throws Exception {
        StandIn.clearFileProviderRoots();
        context = RuntimeEnvironment.getApplication();
        server = StandIn.appShell();
        server.endMaintenance();
        // An empty byte array means no APK body; only the download test publishes real bytes.
        server.publish("1.0.17", "", false, 1, new byte[0]);
    }

    @After
    public void tearDown() {
        // Sticky events stay on the default bus after a test's activities are gone.
        // maintenanceOpensThePlatformUpdatingPage leaves one behind, and removing it keeps it from
        // being delivered to the next test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Agreement accepted and install permission granted: the splash goes straight to the version check. */
    private ActivityController<SplashActivity> startPastGates() {
        Configurations.setLoginFirst(context, false);
        // Granting package installs on the shadow package manager skips the permission dialog that
        // agreeThenInstallPermissionGateThenVersionCheck shows when the permission is missing.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Waits for the version answer: the splash then has its 2 s step queued (or shows a dialog). */
    private static void awaitVersionAnswer() {
        // A positive next scheduled task time means the delayed 2 s step has been queued on the
        // main looper. The dialog branch covers newer releases, where no step is queued.
        StandIn.idleUntil("the version answer", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0
                || ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void agreementLinksQuitAndLookAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof ServiceAgreementDialog);

        TextView content = agreement.findViewById(R.id.tv_service_agreement_content);
        // The indexes are tied to the URLs asserted below: links[0] must open the user agreement
        // and links[1] the privacy agreement.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(OtherH5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://learn-portal.example/h5/#/public/study-user-agreement", page.getStringExtra("url"));
        // The started intent is fed to a real OtherH5Activity to show that the url extra reaches
        // its WebView unchanged.
        Activity h5 = Robolectric.buildActivity(OtherH5Activity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) h5.findViewById(R.id.wv_other)).getLastLoadedUrl());
        links[1].onClick(content);
        assertEquals("https://learn-portal.example/h5/#/public/study-privacy-agreement",
                shadowOf(splash).getNextStartedActivity().getStringExtra("url"));

        // Quit hides the agreement and shows the confirm dialog, and looking again reverses that.
        // A second quit followed by confirm finishes the splash with isLoginFirst still true, so
        // the agreement is shown again on the next start.
        agreement.findViewById(R.id.tv_service_agreement_quit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ServiceAgreementConfirmDialog);
        assertFalse(agreement.isShowing());
        confirm.findViewById(R.id.tv_service_agreement_confirm_look).performClick();
        assertTrue(agreement.isShowing());
        assertFalse(confirm.isShowing());

        agreement.findViewById(R.id.tv_service_agreement_quit).performClick();
        confirm.findViewById(R.id.tv_service_agreement_confirm_quit).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(Configurations.isLoginFirst(context));
    }

    @Test
    public void agreeThenInstallPermissionGateThenVersionCheck() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Agreeing clears isLoginFirst. Install permission is not granted in this test, so the
        // permission dialog follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_service_agreement_agree).performClick();
        assertFalse(Configurations.isLoginFirst(context));

        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        TextView toSettings = permission.findViewById(R.id.tv_confirm);
        assertEquals("前往设置", toSettings.getText().toString());
        toSettings.performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), settings.getData());

        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing and resuming makes the splash check the permission again; once it is granted,
        // the dialog is dismissed.
        controller.pause().resume();
        assertFalse(permission.isShowing());
        // the dismissed dialog may leave work of its own on the looper: wait for the guide itself
        StandIn.idleUntil("the guide", () -> {
            // Each poll advances the clock by 2 s so the delayed version step can run whenever it
            // has been queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return splash.findViewById(R.id.vp_guide).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void sameVersionShowsGuideOnceThenLogin() {
        // 1.0.17 compares as no newer, so no UpgradeDialog appears and only the 2 s step is
        // queued.
        server.publish("1.0.17", "", false, 7, new byte[0]);
        SplashActivity splash = startPastGates().get();
        awaitVersionAnswer();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("clearCollegeData", false));

        ViewPager guide = splash.findViewById(R.id.vp_guide);
        // The guide stays hidden until the 2 s step runs; idling exactly that long makes it
        // visible.
        assertEquals(View.GONE, guide.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Tapping the guide image records that the guide was shown, starts LoginActivity and
        // finishes the splash.
        guide.findViewById(R.id.iv_screen_saver).performClick();
        assertTrue(Configurations.isShowedSplashGuide(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // next start: the guide was seen, so straight to login
        SplashActivity again = startPastGates().get();
        awaitVersionAnswer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionDownloadsTheApkAndStartsTheInstall() throws Exception {
        // 300 KiB of bytes from a fixed seed, so the saved file can be compared byte for byte with
        // what was published.
        byte[] apk = new byte[300 * 1024];
        new java.util.Random(1).nextBytes(apk);
        server.publish("1.0.18", "<p>修复问题</p>", false, 1, apk);
        SplashActivity splash = startPastGates().get();
        awaitVersionAnswer();

        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade instanceof UpgradeDialog);
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.iv_cancel).getVisibility());
        upgrade.findViewById(R.id.tv_upgrade_btn).performClick();
        assertFalse(upgrade.isShowing());
        TextView info = splash.findViewById(R.id.tv_update_info);
        StandIn.idleUntil("the download", () -> "下载完成".equals(info.getText().toString()));

        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pb_download_progress)).getProgress());
        // The APK is saved in the app's external files directory as app_ plus the version plus
        // .apk. The install intent points to it through the content provider's apk path.
        File saved = new File(splash.getExternalFilesDir(""), "app_1.0.18.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.galdarix.ylh.marketing.college.provider/apk/app_1.0.18.apk", install.getData().toString());
    }

    @Test
    public void forcedUpdateHasNoCloseAndOptionalCancelGoesOn() {
        server.publish("1.1.0", "", true, 1, new byte[0]);
        startPastGates();
        awaitVersionAnswer();
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced instanceof UpgradeDialog);
        // A forced release hides the close icon and makes the dialog not cancelable.
        // ShadowDialog.reset then clears it, so the optional dialog becomes the latest one.
        assertEquals(View.GONE, forced.findViewById(R.id.iv_cancel).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());

        ShadowDialog.reset();
        server.publish("1.1.0", "", false, 1, new byte[0]);
        SplashActivity splash = startPastGates().get();
        awaitVersionAnswer();
        Dialog optional = ShadowDialog.getLatestDialog();
        optional.findViewById(R.id.iv_cancel).performClick();
        assertFalse(optional.isShowing());
        // Cancelling the optional upgrade goes straight on to the guide, with no 2 s wait idled.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.vp_guide).getVisibility());
    }

    @Test
    public void versionWithoutPatchPartIsComparedAsPatchZero() {
        // 1.1 is read as 1.1.0, which is newer than 1.0.17, so the upgrade dialog appears.
        server.publish("1.1", "", false, 1, new byte[0]);
        startPastGates();
        awaitVersionAnswer();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    @Test
    public void olderServerVersionAndFailedRequestGoOnAfterTwoSeconds() {
        // An older server version gets no dialog even when it is marked forced.
        server.publish("1.0.9", "", true, 1, new byte[0]);
        SplashActivity splash = startPastGates().get();
        awaitVersionAnswer();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.vp_guide).getVisibility());

        // With nothing published, the request fails and the 2 s step still follows: at 1900 ms the
        // guide is hidden, and after the remaining 100 ms it is visible.
        server.unpublish();
        SplashActivity failed = startPastGates().get();
        awaitVersionAnswer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, failed.findViewById(R.id.vp_guide).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.vp_guide).getVisibility());
    }

    @Test
    public void maintenanceOpensThePlatformUpdatingPage() {
        // A maintenance window on the server sends the splash to PlatformUpdatingActivity and
        // finishes it, passing the end time in the updateData bean.
        server.setMaintenance(1700000000000L, 1800000000000L);
        SplashActivity splash = startPastGates().get();
        StandIn.idleUntil("the maintenance page", splash::isFinishing);

        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlatformUpdatingActivity.class.getName(), page.getComponent().getClassName());
        PlatformUpdatingBean.DataBean data = (PlatformUpdatingBean.DataBean) page.getSerializableExtra("updateData");
        assertEquals(1800000000000L, data.getEndDateTime());

        Activity updating = Robolectric.buildActivity(PlatformUpdatingActivity.class, page).setup().get();
        // The page builds its URL from the bean's end time and the app code study-h5.
        assertEquals("http://dev.college-test.example/update?upt=1800000000000&code=study-h5",
                shadowOf((android.webkit.WebView) updating.findViewById(R.id.webView)).getLastLoadedUrl());
        // Back does not close the updating page, and the bean stays on the bus as a sticky event,
        // which tearDown removes.
        updating.onBackPressed();
        assertFalse(updating.isFinishing());
        assertNotNull(EventBus.getDefault().getStickyEvent(PlatformUpdatingBean.DataBean.class));
    }
}
