package com.meldavex.rx.xserver.clientconnector;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

/**
 * interface implemented by any client-connector structure that can either
 * be a reply to a request or an error.
 *
 */
public interface IRawResponse {
	int getClientIndex();
	int getResponseCode();
	/**
	 * RawResponse returns true when the response code is a pseudo event or an RWM event.
	 */
	boolean isPseudo();
	long getSequence();
	String debugString(ProtocolDebugContext debugContext);
}
