package com.nornera.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits for what the modules' threads hand to the main thread, running the main looper and moving
 * the clock on meanwhile, so that delayed work comes due.
 */
public final class Answers {

    private Answers() {
    }

    /** The next answer, or null when none comes within the given time. */
    public static <T> T next(BlockingQueue<T> answers, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T answer = answers.poll(10, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Returns once the work already posted for the module has run. */
    public static void drain(LocationComponent component, LocationModule module) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        component.getRunner().post(module, new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    public static <T> T next(BlockingQueue<T> answers) throws InterruptedException {
        return next(answers, 5000);
    }
}
