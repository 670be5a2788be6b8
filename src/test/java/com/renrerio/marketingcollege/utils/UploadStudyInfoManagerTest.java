/*
 * Runs the UploadStudyInfoManager singleton against the StudyApi area of StandIn.server(). Time
 * passes with real sleeps while the main looper is drained, so the manager's timers and network
 * answers get to run. setUp adds a user, stores an access token and hands the singleton a bean
 * whose ids differ per test. tearDown releases the singleton and puts the interval back, because
 * the same instance serves every test.
 */
package com.renrerio.marketingcollege.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.standin.AppShellApi;
import com.example.standin.StandIn;
import com.example.standin.StudyApi;
import com.google.gson.JsonObject;
import com.renrerio.marketingcollege.bean.UploadStudyBean;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The study-progress manager's public API against the stand-in study service: the interval, the
 * Mudu channel's live status, timed uploads and release.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadStudyInfoManagerTest {

    static final String ACCOUNT = "zxy001";

    StudyApi study;
    UploadStudyBean bean;

    @Before
    public void setUp() {
        AppShellApi appShell = StandIn.appShell();
        appShell.addUser(ACCOUNT, "123456", "13800000001", false);
        study = StandIn.server().area(StudyApi.class);
        // The token lasts one hour; the last test replaces it with one already expired.
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY,
                appShell.issueToken(ACCOUNT, "access", 60 * 60 * 1000L));
        bean = new UploadStudyBean();
        // nanoTime gives each test its own ids, so reports left on the server by other tests are
        // not counted.
        bean.setBaseId("base-" + System.nanoTime());
        bean.setEduId("edu-" + System.nanoTime());
        bean.setSourceId("source-1");
        UploadStudyInfoManager.getInstance().setUploadStudyBean(bean);
    }

    @After
    public void tearDown() {
        UploadStudyInfoManager.getInstance().release();
        // Restores a 60 second interval so later tests are not driven at one-second steps.
        study.setIntervalSeconds(60);
    }

    static void idle(long millis) throws InterruptedException {
        // Drains the main looper every 20 ms for the given wall-clock time, so results that
        // background work posts to the main thread also run.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void uploadsOnlyOnceTheChannelIsLiveEveryIntervalUntilReleased() throws Exception {
        study.setIntervalSeconds(1);
        UploadStudyInfoManager.getInstance().getIntervalTime();
        // the channel is not live: the manager only keeps checking
        idle(2500);
        assertTrue(study.reports(ACCOUNT, bean.getEduId()).isEmpty());

        study.setChannelLive(bean.getBaseId(), true);
        // With the channel live, the status answer starts uploads; each report carries the bean's
        // ids and a stayTime of 1 with the interval at 1 second.
        UploadStudyInfoManager.getInstance().getLiveStatus(bean.getBaseId());
        StandIn.idleUntil("two reports", () -> study.reports(ACCOUNT, bean.getEduId()).size() >= 2);
        JsonObject report = study.reports(ACCOUNT, bean.getEduId()).get(0);
        assertEquals(bean.getBaseId(), report.get("baseId").getAsString());
        assertEquals("source-1", report.get("sourceId").getAsString());
        assertEquals(1, report.get("stayTime").getAsLong());

        UploadStudyInfoManager.getInstance().release();
        // The first wait lets an upload already in flight land; the count taken after it must not
        // grow over the next two seconds.
        idle(300);
        int reports = study.reports(ACCOUNT, bean.getEduId()).size();
        idle(2000);
        assertEquals(reports, study.reports(ACCOUNT, bean.getEduId()).size());
        // With stayTime 1 per report, the server's study time equals the report count.
        assertEquals(reports, study.studyTime(ACCOUNT, bean.getEduId()));
    }

    @Test
    public void anIntervalAnswerAfterReleaseStartsNoTimer() throws Exception {
        study.setIntervalSeconds(1);
        study.setChannelLive(bean.getBaseId(), true);
        UploadStudyInfoManager.getInstance().getIntervalTime();
        // the user leaves before the interval arrives
        UploadStudyInfoManager.getInstance().release();
        idle(3000);
        // Reads both private timer fields by reflection; both null shows the late interval answer
        // started neither the check nor the upload.
        for (String timer : new String[]{"mCheckDisposable", "mUploadDisposable"}) {
            Field field = UploadStudyInfoManager.class.getDeclaredField(timer);
            field.setAccessible(true);
            assertNull(timer, field.get(UploadStudyInfoManager.getInstance()));
        }
        assertTrue(study.reports(ACCOUNT, bean.getEduId()).isEmpty());
    }

    @Test
    public void withoutAValidTokenTheServiceRefusesAndNothingIsUploaded() throws Exception {
        study.setIntervalSeconds(1);
        study.setChannelLive(bean.getBaseId(), true);
        // A token that expired a second ago makes the service refuse, so no report lands even with
        // a live channel.
        SharedPreferenceUtil.putData(SharedPreferenceExtraKeys.ACCESS_TOKEN_KEY,
                StandIn.appShell().issueToken(ACCOUNT, "access", -1000L));
        UploadStudyInfoManager.getInstance().getIntervalTime();
        UploadStudyInfoManager.getInstance().getLiveStatus(bean.getBaseId());
        idle(2500);
        assertTrue(study.reports(ACCOUNT, bean.getEduId()).isEmpty());
    }
}
