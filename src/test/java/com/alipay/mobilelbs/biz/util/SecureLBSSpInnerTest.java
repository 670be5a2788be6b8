/*
 * Robolectric tests of the last-known-location cache. They cover a save read back through both
 * readers and the plain preferences file, switching on encryption, which moves the values once and
 * empties the plain file, and address fields that are written only when the save asks for them.
 */
package com.alipay.mobilelbs.biz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.common.lbs.LBSCommonUtil;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.ReGeocodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The LBS cache is a library of its own: a plain Application hosts it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureLBSSpInnerTest {

    /**
     * Robolectric gives each test fresh app storage, so no test sees values an earlier one saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * 25.5, 30.25 and 120.125 are exact binary fractions, so the zero-tolerance equality checks
     * below hold after a round trip.
     */
    private static LBSLocation location() {
        LBSLocation location = new LBSLocation();
        location.setAccuracy(25.5f);
        location.setLatitude(30.25);
        location.setLongitude(120.125);
        location.setLocalTime(1700000000000L);
        location.setLocationtime(1700000001000L);
        return location;
    }

    /**
     * The unencrypted store the cache uses before encryption is switched on.
     */
    private SharedPreferences plainFile() {
        return context.getSharedPreferences("mobilecommon_lbs_lastknownlocation", Context.MODE_PRIVATE);
    }

    @Test
    public void savedLocationIsReadBack() {
        // The save goes through the no-argument constructor and the read through one built with
        // the context, so both must reach the same store.
        new SecureLBSSpInner().saveLocationToSharedPreferences(location(), false, "test");

        SecureLBSSpInner sp = new SecureLBSSpInner(context);
        LBSLocation read = sp.getLocationFromMultiSp();
        assertEquals(25.5f, read.getAccuracy(), 0f);
        assertEquals(30.25, read.getLatitude(), 0);
        assertEquals(120.125, read.getLongitude(), 0);
        assertEquals(1700000000000L, read.getLocalTime());
        assertEquals(1700000001000L, read.getLocationtime());
        // The model keeps the latitude as its string form, "30.25", next to the numeric location
        // time.
        LBSCommonUtil.LocationSpModel model = sp.getLocationSpModel();
        assertEquals("30.25", model.latitude);
        assertEquals(1700000001000L, model.locationTime);
        // Before encryption, values sit in the plain file as readable strings under
        // lastKnowLocation keys.
        assertEquals("120.125", plainFile().getString("lastKnowLocationLongitude", null));
    }

    @Test
    public void enablingEncryptionMigratesTheValuesOnceAndClearsThePlainFile() {
        LBSLocation location = location();
        location.setReGeocodeResult(new ReGeocodeResult("CN", "浙江省", true));
        new SecureLBSSpInner(context).saveLocationToSharedPreferences(location, true, "test");
        // Saving alone leaves encryption off.
        assertFalse(SecureLBSSpInner.isNeedEncrypt(context));

        SecureLBSSpInner.enableEncrypt(context);

        assertTrue(SecureLBSSpInner.isNeedEncrypt(context));
        // Every key has left the plain file after the switch.
        assertTrue(plainFile().getAll().isEmpty());
        SharedPreferences secure = SecureLBSSpInner.getSp(context);
        String stored = secure.getString("lastKnowLocationLatitude", null);
        // The encrypted file holds the latitude under the same key, but not as readable text.
        assertNotEquals("30.25", stored);
        SecureLBSSpInner sp = new SecureLBSSpInner(context);
        assertEquals(30.25, sp.getLocationFromMultiSp().getLatitude(), 0);
        // The reader's typed getters return the decrypted values, including the address fields
        // saved with the true flag.
        assertEquals(1700000000000L, sp.getLong("lastKnowLocationLocalTime", 0));
        assertEquals("浙江省", sp.getString("lastKnowLocationProvince", null));
        assertTrue(sp.getBoolean("lastKnowLocation_mainland", false));

        // a second switch finds the flag set and migrates nothing
        plainFile().edit().putString("lastKnowLocationLatitude", "1.0").commit();
        // The value planted in the plain file just before this call must not reach the encrypted
        // file.
        SecureLBSSpInner.enableEncrypt(context);
        assertEquals(stored, secure.getString("lastKnowLocationLatitude", null));
    }

    @Test
    public void addressIsWrittenOnlyWhenAskedAndAnEmptyProvinceClearsTheOldOne() {
        SecureLBSSpInner sp = new SecureLBSSpInner(context);
        LBSLocation location = location();
        location.setCountry("中国");
        location.setReGeocodeResult(new ReGeocodeResult("CN", "浙江省", true));
        sp.saveLocationToSharedPreferences(location, false, "test");
        // With the flag false, no address key is written at all.
        assertFalse(plainFile().contains("lastKnowLocationCountry"));

        sp.saveLocationToSharedPreferences(location, true, "test");
        location.setCountry("");
        location.setReGeocodeResult(new ReGeocodeResult("", "", false));
        // An empty country and country code leave the earlier values in place, while the empty
        // province and the false mainland flag overwrite theirs, as the checks below show.
        sp.saveLocationToSharedPreferences(location, true, "test");
        assertEquals("中国", sp.getString("lastKnowLocationCountry", null));
        assertEquals("CN", sp.getString("lastKnowLocationCountry_code", null));
        assertEquals("", sp.getString("lastKnowLocationProvince", null));
        assertFalse(sp.getBoolean("lastKnowLocation_mainland", true));
    }
}
