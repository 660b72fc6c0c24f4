package com.nornera.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Waits for what the modules' threads hand to the main thread, running the main looper meanwhile.
 */
public final class Answers {

    private Answers() {
    }

    /** The next answer, or null when none comes within the given time. */
    public static <T> T next(BlockingQueue<T> answers, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            T answer = answers.poll(10, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public static <T> T next(BlockingQueue<T> answers) throws InterruptedException {
        return next(answers, 5000);
    }
}
