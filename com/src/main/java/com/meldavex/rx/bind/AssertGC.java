/*
 * Test helpers that repeatedly request garbage collection: one waits until a weak reference is
 * cleared, the other runs a verifier across ten collection rounds to check that an object stays
 * reachable.
 */
package com.meldavex.rx.bind;

import com.meldavex.rx.util.Condition;
import com.meldavex.rx.util.Time;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AssertGC {


    public static void assertCollected(final WeakReference<?> reference) throws TimeoutException, InterruptedException {
        // The condition calls System.gc() before each check and is polled every 10 ms for up to 50
        // seconds.
        Time.await(new Condition() {
            public boolean isSatisfied() {
                System.gc();
                return reference.get() == null;
            }
        }, 50, TimeUnit.SECONDS, 10, TimeUnit.MILLISECONDS);
    }

    public static void assertNotCollected(final Runnable verifier) {
        // Ten rounds with a 100 ms pause each take about one second and print one dot per round.
        for (int loops = 10; 0 < loops; --loops) {
            System.gc();
            verifier.run();
            Time.sleepUninterruptibly(100, TimeUnit.MILLISECONDS);
            System.out.print(".");
        }
    }


    private AssertGC() {
    }

}
