package com.meldavex.rx.xclients.rxaime.protocol;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread safe quark manager for XIM Input Method and (Client) Input Context data.
 */
public class QuarkManager
{
    /**
     * The first quark issued is 211, then 212, and so on. The counter is static, so IM and IC data
     * draw from one sequence.
     */
    private static final int START_QUARK_VALUE = 211;

    private static final AtomicInteger quark = new AtomicInteger(START_QUARK_VALUE);

    private QuarkManager() {
      /* don't allow instantiation */
    }

    /**
     * Get a quark value, quark values increase in a monotonic order with every call to getQuark().
     */
    public static int getQuark()
    {
        // The atomic increment gives concurrent callers distinct values. Past Integer.MAX_VALUE it
        // wraps to negative.
        return quark.getAndIncrement();
    }
}
