package com.meldavex.rx.xserver.clientconnector;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.Nullable;

/**
 * This is an abstract base class for client-connector objects that are either
 * event notifications or error reply notifications.  It should hold field definitions
 * common to both.
 *
 */
public abstract class RawResponse implements IRawResponse {

	/** index of client that the request is from or the reply/event is for */
	public final int clientIndex;

	/** Response code corresponding to this reply or error */
	public final int responseCode;

	public RawResponse(int clientIndex, int responseCode) {
		this.clientIndex = clientIndex;
		this.responseCode = responseCode;
	}

	/**
	 * returns the client Index that corresponds to the client who sent the request or event.
	 */
	@Override
	public final int getClientIndex() {
		return clientIndex;
	}

	@Override
	public final int getResponseCode() {
		return responseCode;
	}

	@Override
	public final boolean isPseudo() {
		// Pseudo and RWM event codes both count as pseudo; any other code does not.
		return EventCode.isPseudoEvent(responseCode) || EventCode.isRwmEvent(responseCode);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		// An exact class match is required, so a subclass never equals its parent even with the
		// same index and code.
		if (o == null || getClass() != o.getClass()) return false;

		RawResponse that = (RawResponse) o;
		return clientIndex == that.clientIndex && responseCode == that.responseCode;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal objects always hash alike.
		int result = clientIndex;
		result = 31 * result + responseCode;
		return result;
	}
}
