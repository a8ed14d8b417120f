/*
 * Creates threads named by buildName() with the configured daemon flag; newThread is final, so
 * subclasses can vary only the name, by overriding buildName.
 */
package com.meldavex.rx.util;

import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Names all of the threads supplied, does not append any numbers.
 */
public class NamedSingleThreadFactory implements ThreadFactory {
	private final String name;
    private final boolean daemon;

	public NamedSingleThreadFactory(String name, boolean daemon) {
		this.name = name;
        this.daemon = daemon;
	}

	@Override
	public final Thread newThread(@NotNull Runnable r) {
		Thread t = new Thread(r, buildName());
        t.setDaemon(daemon);
        return t;
	}

	public String getName() {
		return name;
	}

    protected String buildName() {
        return name;
    }
}
