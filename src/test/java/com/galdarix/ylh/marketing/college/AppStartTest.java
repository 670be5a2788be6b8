/*
 * Robolectric start-up test: the application class is App, the MarketCollage singleton has a
 * context and environment type 0, and on a first run SplashActivity shows the service agreement
 * dialog, which mentions the privacy policy, over the visible splash image.
 */
package com.galdarix.ylh.marketing.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.galdarix.ylh.marketing.college.ui.splash.SplashActivity;
import com.renrerio.marketingcollege.MarketCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndSplashShowsTheAgreementOnFirstRun() {
        // Robolectric builds the application class named in the manifest, so this checks that App
        // is it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(MarketCollage.getInstance().getContext());
        assertEquals(0, MarketCollage.getInstance().getEnvType());

        // setup drives the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs work posted to the main looper, so a dialog shown after resume is already on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog shown in this test is the agreement.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_service_agreement_content);
        assertTrue(content.getText().toString().contains("隐私政策"));
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.tv_service_agreement_agree)).getText().toString());
        // The splash image stays visible beneath the dialog.
        assertTrue(splash.findViewById(R.id.iv_splash).isShown());
    }
}
