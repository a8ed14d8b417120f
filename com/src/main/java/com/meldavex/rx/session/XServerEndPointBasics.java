package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.EnvelopeHandlerWithQueue;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;

import java.util.UUID;

//--------------------------------------------------
public interface XServerEndPointBasics
{
	/**
	 * The end point is identified both by an int index and by a UUID.
	 */
	int getIndex();

	UUID getId();

	//--------------------------------------------------

	/*
		Use this handler to receive requests into this server.
	*/
	EnvelopeHandlerWithQueue<XRequestEnvelope> getRequestHandler();
}
