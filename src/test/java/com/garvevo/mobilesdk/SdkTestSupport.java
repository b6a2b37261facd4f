package com.garvevo.mobilesdk;

import com.garvevo.mobilesdk.adprovider.queue.AdQueue;
import com.garvevo.mobilesdk.model.internal.Ad;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helpers. The SDK keeps process-wide state in statics (the persistence client, the cache
 * cleaner, the device id); Robolectric gives each test a new application and data directory, so
 * that state is reset before a test uses it.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    public static void resetPersistence() {
        // The connected flag is static and would otherwise carry over from the previous test's
        // application.
        setStatic(com.garvevo.mobilesdk.persistence.PersistenceClient.class, "connected", false);
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The null target means only static fields can be set this way.
            field.set(null, value);
        } catch (Exception e) {
            // A renamed or missing field fails here, with the reflection error as the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the queue for an ad and waits (up to 10 s) for the answer, which comes on another
     * thread. The queue is paused on the answer, so that it starts no further download.
     */
    public static Ad poll(final AdQueue queue) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Ad> result = new AtomicReference<Ad>();
        queue.asyncPoll(new AdQueue.AsyncPollCallback() {
            @Override
            public void onPoll(Ad ad) {
                queue.pause();
                result.set(ad);
                latch.countDown();
            }
        });
        // On timeout the result stays null, so the caller gets a null ad rather than an exception.
        latch.await(10, TimeUnit.SECONDS);
        return result.get();
    }

    /** Waits up to 10 s for the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A null answer counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            // Checks every 50 ms. The condition is always checked at least once, because the
            // deadline lies 10 s ahead.
            Thread.sleep(50);
        }
        return false;
    }
}
