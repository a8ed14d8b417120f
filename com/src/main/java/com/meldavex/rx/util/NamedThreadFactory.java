package com.meldavex.rx.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names all of the threads supplied with the same prefix, with a different number appended each time a thread is created, starting at one.
 */
public class NamedThreadFactory extends NamedSingleThreadFactory {
	private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String name, boolean daemon) {
        super(name, daemon);
    }

    @Override
    protected String buildName() {
        // Named "worker" gives "worker-1", then "worker-2".
        return super.buildName() + '-' + threadNumber.getAndIncrement();
    }

	public int getThreadCount() {
		// The counter starts at 1, so after two threads this returns 2.
		return threadNumber.intValue() - 1;
	}
}
