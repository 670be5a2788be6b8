/*
 * Checks the VhClass join path. The app's manifest meta-data supply the class key, secret and base
 * URLs. A ClassApi dispatcher on a local MockWebServer holds one class with an invitation code,
 * and isCanJoinClass reports through VhClassJoinCallBack. VhClass keeps a static sInstance that
 * binds the SDK to the settings it first read, so setUp and tearDown clear it by reflection. await
 * polls the main looper until the callback has written its result.
 */
package com.renrerio.marketingcollege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.example.standin.ClassApi;
import com.pelvador.classsdk.VHClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The college page's gate to the live class: VhClass initialises the class SDK from the app's
 * settings and joins the class on the stand-in class server.
 */
@RunWith(RobolectricTestRunner.class)
public class VhClassTest {

    /**
     * Created inside the test because its URL must be written into the settings before VhClass
     * first reads them.
     */
    MockWebServer server;

    /**
     * VhClass sets the SDK up once per process; each test starts as a new process would, whatever
     * server an earlier test set it up with.
     */
    public static void newProcess() throws ReflectiveOperationException {
        // sInstance is private, so reflection is needed. Setting it to null makes the next
        // getInstance start over from the current settings.
        Field instance = VhClass.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        // Leaving the class first keeps VHClass's joined state out of the next test.
        VHClass.getInstance().leaveClass();
        server.shutdown();
        newProcess();
    }

    @Test
    public void joinsTheClassWithTheInvitationCodeAndFailsWithAWrongOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // the settings ship as placeholders: the server is set up with the same key and secret
        ClassApi api = new ClassApi(settings.getString("vh_class_app_key"), settings.getString("vh_class_app_secret"));
        // A class of type 1 with the code 6688, while the first join below sends 0000 and must be
        // refused.
        api.addClass("50001", "门店营销", 1, 0, false).password = "6688";
        server = new MockWebServer();
        server.setDispatcher(api);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Both base URLs point at ClassApi.PREFIX on the local server. They have to be in place
        // before the first getInstance below reads them.
        settings.putString("vh_class_base_url", server.url(ClassApi.PREFIX).toString());
        settings.putString("vh_class_base_yun_url", server.url(ClassApi.PREFIX).toString());

        final String[] result = new String[1];
        VhClass.VhClassJoinCallBack callBack = new VhClass.VhClassJoinCallBack() {
            @Override
            public void fail(String msg) {
                result[0] = "fail " + msg;
            }

            @Override
            public void success() {
                result[0] = "success";
            }
        };

        // A wrong code fails with the server's message and leaves VHClass without a join id.
        VhClass.getInstance().isCanJoinClass("50001", "0000", callBack);
        assertEquals("fail 口令错误", await(result));
        assertNull(VHClass.getInstance().getJoinId());

        // Cleared so that await waits for the second callback instead of returning the first
        // result.
        result[0] = null;
        VhClass.getInstance().isCanJoinClass("50001", "6688", callBack);
        assertEquals("success", await(result));
        String joinId = VHClass.getInstance().getJoinId();
        assertNotNull(joinId);
        // The server's join record carries the nickname 学员, and the class status read back is 1,
        // the type the class was added with.
        assertEquals("学员", api.join(joinId).nickName);
        assertEquals(1, VHClass.getInstance().getClassStatus());
    }

    /**
     * Returns null if nothing arrives within 10 s, which then fails the caller's assertEquals.
     */
    static String await(String[] result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result[0];
    }
}
