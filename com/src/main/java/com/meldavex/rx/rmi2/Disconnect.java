/*
 * A Disconnect has an empty body and reports itself as a shutdown message. The registry sends one
 * to each conversation when it shuts down.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;

/* package */ class Disconnect extends Message {
	private static final int BODY_LENGTH = 0;

	Disconnect() {
		super(MessageType.Disconnect);
	}

	@Override
	public boolean isShutdown() {
		return true;
	}

	@Override
	public int getBodyLength() {
		return BODY_LENGTH;
	}

	@Override
	public void write(BasicByteBuffer buffer) {
		// No payload to write.
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
