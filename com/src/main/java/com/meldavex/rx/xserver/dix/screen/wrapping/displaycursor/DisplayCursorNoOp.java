/*
 * Display-cursor decorator that drops both cursor display requests and timer events without
 * calling next(), so decorators after it in the chain receive neither call through it.
 */
package com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor;

import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Prevents the parent screen from displaying cursors.
 */
public class DisplayCursorNoOp extends ADisplayCursor {
	public DisplayCursorNoOp(final DecoratorChain<IDisplayCursor> chain) {
		super(chain);
	}

	@Override
	public void displayCursor(final ICursor cursor) {
		// no-op
	}

	@Override
	public void timerEvent(final int eventSerialNumber) {
		// no-op
	}

	/**
	 * The serialization hooks only delegate to default field handling, and there are no transient
	 * fields to restore.
	 */
	private void readObject(@SuppressWarnings("unused") @NotNull final ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	private void writeObject(@SuppressWarnings("unused") @NotNull final ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
