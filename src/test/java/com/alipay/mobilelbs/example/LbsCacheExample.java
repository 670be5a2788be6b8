/*
 * A runnable demonstration of the location cache: it saves a location, prints the plain
 * preferences file, switches to encryption, prints the encrypted file, and reads the location
 * back. Its output is printed and not asserted.
 */
package com.alipay.mobilelbs.example;

import android.app.Application;
import android.content.Context;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobilelbs.biz.util.SecureLBSSpInner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * README example (run alone: -Dtest=LbsCacheExample): the last known location is saved, the
 * cache is switched to encryption, and the location is read back. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LbsCacheExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        LBSLocation location = new LBSLocation();
        location.setLatitude(30.2741);
        location.setLongitude(120.1551);
        location.setAccuracy(30f);
        location.setLocalTime(System.currentTimeMillis());
        // false leaves the address fields unwritten, and "example" is passed as the third
        // argument.
        new SecureLBSSpInner().saveLocationToSharedPreferences(location, false, "example");
        System.out.println("== plain file: " + context.getSharedPreferences(
                "mobilecommon_lbs_lastknownlocation", Context.MODE_PRIVATE).getAll());

        // Moves the plain values into the encrypted file and empties the plain one.
        SecureLBSSpInner.enableEncrypt(context);
        System.out.println("== encrypted file: " + SecureLBSSpInner.getSp(context).getAll());
        // Built without a context, this reader still finds the migrated values.
        LBSLocation read = new SecureLBSSpInner().getLocationFromMultiSp();
        System.out.println("== read back: " + read.getLatitude() + ", " + read.getLongitude()
                + " ±" + read.getAccuracy() + "m");
    }
}
