/*
 * Tests ModuleRunner through a LocationComponent and a module that logs each lifecycle call with
 * its thread name into a queue. Registering runs onStart and onReady before register returns.
 * Posted work runs in order on the module's own thread until the execute call, after which the
 * thread is released and later work is dropped. A throwing task reaches the component's
 * uncaught-exception handling, which pauses the module.
 */
package com.nornera.android.location;

import static com.nornera.android.location.Answers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleRunnerTest {

    private final LocationComponent component = new LocationComponent(RuntimeEnvironment.getApplication());
    private final ModuleRunner runner = component.getRunner();
    private final BlockingQueue<String> log = new LinkedBlockingQueue<>();
    private final Module module = new Module();

    /**
     * The module is its own uncaught-exception handler and forwards to the component, which is
     * what turns a throwing task into a pause.
     */
    private class Module implements LocationModule, Thread.UncaughtExceptionHandler {
        public void onStart() {
            log.add("start on " + Thread.currentThread().getName());
        }

        public void onReady() {
            log.add("ready");
        }

        public void onPause() {
            log.add("pause");
        }

        public void onStop() {
        }

        public void uncaughtException(Thread thread, Throwable throwable) {
            component.handleUncaughtException(thread, throwable, this);
        }
    }

    private Runnable logs(final String line) {
        return new Runnable() {
            public void run() {
                log.add(line + " on " + Thread.currentThread().getName());
            }
        };
    }

    /** The module's thread is released on that thread, right after what it logged last. */
    private void awaitReleased() throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, before asserting the release.
        for (int i = 0; i < 500 && runner.getThread(module) != null; i++) {
            Thread.sleep(10);
        }
        assertNull(runner.getThread(module));
    }

    @Test
    public void aModuleWorksInOrderOnItsOwnThreadUntilItsFinalWork() throws Exception {
        component.getModuleRegistry().register(module);
        // Plain poll, not next, proves both entries were logged by the time register returned.
        assertEquals("start on Module", log.poll());
        assertEquals("ready", log.poll());

        // The delayed task is still pending when final runs, so it must never log.
        runner.postDelayed(module, logs("late"), 1, TimeUnit.SECONDS);
        runner.post(module, logs("first"));
        runner.execute(module, logs("final"));
        // post and execute work runs in call order on the thread named Module.
        assertEquals("first on Module", next(log));
        assertEquals("final on Module", next(log));
        awaitReleased();
        runner.post(module, logs("after"));
        // next moves the looper clock, yet neither the one-second task nor work posted after
        // release runs within 1.5 seconds.
        assertNull(next(log, 1500));
    }

    @Test
    public void aModuleWhoseWorkThrowsIsPausedAndReleased() throws Exception {
        component.getModuleRegistry().register(module);
        // Drops the start and ready entries so the first entry seen comes from the failure.
        log.clear();
        runner.post(module, new Runnable() {
            public void run() {
                throw new IllegalStateException("fault");
            }
        });
        assertEquals("pause", next(log));
        awaitReleased();
    }
}
