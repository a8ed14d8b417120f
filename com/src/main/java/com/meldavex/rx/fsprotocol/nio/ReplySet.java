/*
 * Collects the responses to one font server request and hands them to a consumer one at a time.
 * The receiving side calls handle(), which queues replies, errors and close notices, and marks the
 * set done on the last reply or on any error or close. next() blocks until something is queued and
 * turns errors and closes into exceptions. All methods share the queue and the done flag under the
 * object's monitor.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.CloseConnectionResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseChannelEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseType;
import com.meldavex.rx.fsprotocol.envelope.error.FSErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.FSReplyEnvelope;
import com.meldavex.rx.fsprotocol.raw.error.RawFontServerError;
import com.meldavex.rx.fsprotocol.raw.reply.RawFontServerReply;
import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReplySet<ReplyType extends RawFontServerReply> extends AbstractEnvelopeHandler<FSResponseChannelEnvelope> {
	private final RawFontServerRequest request;
	@NotNull
	private final List<FSResponseChannelEnvelope> responses = new ArrayList<FSResponseChannelEnvelope>();
	private boolean done;

	ReplySet(RawFontServerRequest request) {
		this.request = request;
	}

	/**
	 * Stays true while anything is queued or more may still arrive, so entries queued before done
	 * was set are still delivered.
	 */
	public synchronized boolean hasNext() {
		return !responses.isEmpty() || !done;
	}

	@SuppressWarnings("unchecked")
	public synchronized ReplyType next() throws NoSuchElementException, FontServerConnectionException, FontServerErrorException, InterruptedException {
		// Checked before waiting so that a finished, drained set fails at once instead of blocking
		// forever.
		if (done && responses.isEmpty()) throw new NoSuchElementException();

		// The loop guards against spurious wakeups. wait() releases the monitor so handle() can
		// add entries.
		while (responses.isEmpty()) {
			wait();
		}

		FSResponseChannelEnvelope envelope = responses.remove(0);
		FSResponseType type = envelope.getType();
		if (type == FSResponseType.FONT_SERVER_REPLY) {
			FSReplyEnvelope reply = (FSReplyEnvelope)envelope;
			// The cast is not checked against ReplyType here, so a mismatch shows up as a
			// ClassCastException at the caller.
			return (ReplyType)reply.getReply();
		} else
		if (type == FSResponseType.FONT_SERVER_ERROR) {
			RawFontServerError error = ((FSErrorEnvelope)envelope).getError();
			throw new FontServerErrorException(error.getErrorCode());
		} else
		if (type == FSResponseType.CLOSE_CONNECTION) {
			CloseConnectionResponseEnvelope close = (CloseConnectionResponseEnvelope)envelope;
			throw new FontServerConnectionException(close.getError());
		} else {
			throw new IllegalStateException("Unexpected response in response queue: " + envelope);
		}
	}

	@Nullable
	@Override
	public synchronized EnvelopeHandler<FSResponseChannelEnvelope> handle(FSResponseChannelEnvelope envelope) {
		FSResponseType type = envelope.getType();
		if (type == FSResponseType.FONT_SERVER_REPLY) {
			RawFontServerReply reply = ((FSReplyEnvelope)envelope).getReply();

			// Waiters sleep only on an empty queue, so notifying on the step from empty to
			// non-empty is enough. No waiter runs until this synchronized method returns, so
			// notifying before add is harmless.
			if (responses.isEmpty()) notifyAll();
			responses.add(envelope);
			if (reply.isLastReply()) {
				done = true;
			}
		} else
		if (type == FSResponseType.FONT_SERVER_ERROR
		||  type == FSResponseType.CLOSE_CONNECTION) {
			// An error or close ends the set, whatever replies came before it.
			if (responses.isEmpty()) notifyAll();
			responses.add(envelope);
			done = true;
		} else {
			throw new IllegalArgumentException("Response is not a reply or an error: " + envelope);
		}

		return null;
	}

	@Override
	public String toString() {
		return "ReplySet[req=" + request + "]";
	}
}
