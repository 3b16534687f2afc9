package com.brivavik;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared waits and look-ups for the tests: AsyncTasks answer on the main looper, texts go to the backend's outbox. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(30);
        }
        fail("timed out waiting");
    }

    /** Waits for the next activity that the given one starts. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast with the given text. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The last code of the given kind (otp, password, loyalty) the backend sent to this mobile. */
    public static String outbox(String mobile, String kind) throws Exception {
        String code = null;
        File file = new File("target/backend/outbox.txt");
        List<String> lines = file.exists() ? Files.readAllLines(file.toPath()) : java.util.Collections.<String>emptyList();
        for (String line : lines) {
            String[] cells = line.split(" ");
            if (cells.length == 3 && cells[0].equals(mobile) && cells[1].equals(kind)) code = cells[2];
        }
        return code;
    }

    /** The request lines the backend has logged since it started. */
    public static String accessLog() throws Exception {
        return new String(Files.readAllBytes(new File("target/backend/access.log").toPath()), "UTF-8");
    }

    /** A mobile number no other test uses. */
    public static String newMobile() {
        return "8" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }
}
