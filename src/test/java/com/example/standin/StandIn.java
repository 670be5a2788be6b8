package com.example.standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the stand-in server of this test JVM (started once), and waiting for answers that
 * arrive on the main thread.
 */
public final class StandIn {

    private StandIn() {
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
