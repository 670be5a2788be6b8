package com.example.standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in server of this test JVM (started once), and waiting for answers that
 * arrive on the main thread.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * FileProvider keeps each authority's roots for the life of the process, while Robolectric
     * gives every test new app folders: forget the roots an earlier test saw.
     */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    public static StandInServer server() {
        return StandInServer.shared();
    }

    public static AppShellApi appShell() {
        return server().area(AppShellApi.class);
    }

    /**
     * Runs the main looper's work until the condition holds (network answers come from other
     * threads), failing after 15 s.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
