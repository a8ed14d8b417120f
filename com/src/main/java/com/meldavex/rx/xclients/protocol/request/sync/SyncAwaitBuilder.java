/*
 * Builds a sync await request from a list of wait conditions, each tying a counter to a value
 * type, value, test type and threshold. send transmits and flushes through sendNoWait, then pauses
 * the calling thread for AWAIT_TRANSMIT_DELAY. sendNoWait returns straight after the flush.
 */
package com.meldavex.rx.xclients.protocol.request.sync;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawWAITCONDITION;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitRequest;

import java.util.ArrayList;
import java.util.List;

public class SyncAwaitBuilder extends BuilderBase
{
	/**
	 * Measured in milliseconds, since it is passed to Thread.sleep; SyncAwaitFencesBuilder reuses
	 * it.
	 */
	public static final long AWAIT_TRANSMIT_DELAY = 1000;

	/**
	 * The list is never cleared, so sending twice repeats every condition added so far; with no
	 * conditions, a zero-length array is sent.
	 */
	private final List<RawWAITCONDITION> conditions = new ArrayList<RawWAITCONDITION>();

	public SyncAwaitBuilder(final XServerClient client)
	{
		super(client);
	}

	public SyncAwaitBuilder addCondition(final int counterId, final int valueType, final long value, final int testType, final long counterThreshold) {
		conditions.add(new RawWAITCONDITION(new RawCOUNTER(counterId), valueType, new RawINT64(value),
				testType, new RawINT64(counterThreshold)));

		return this;
	}

	public void send() {
		// this gives the await time to completely transmit.
		sendNoWait();
		// An interrupt cuts the pause short and is caught and ignored, so send still returns
		// normally.
		try {
			Thread.sleep(AWAIT_TRANSMIT_DELAY);
		} catch (final InterruptedException e) {}
	}

	public void sendNoWait() {
		final RawSyncAwaitRequest request = new RawSyncAwaitRequest(client.getClientIndex(), client.getNextSequenceNumber(),
				conditions.toArray(new RawWAITCONDITION[conditions.size()]));

		client.sendRequest(request);
		client.flush();
	}

}
