/*
 * Sends an XFixes DestroyPointerBarrier request for the barrier with the given ID, without waiting
 * for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesDestroyPointerBarrierRequest;

public class XFixesDestroyPointerBarrierBuilder extends BuilderBase
{
	private final RawBARRIER barrier;

	public XFixesDestroyPointerBarrierBuilder(XServerClient client, int barrierID)
	{
		super(client);
		// Only the ID is wrapped; this builder holds no link to the builder that created the
		// barrier.
		barrier=new RawBARRIER(barrierID);
	}
	public void send()
	{
		RawXFixesDestroyPointerBarrierRequest request = new RawXFixesDestroyPointerBarrierRequest(client.getClientIndex(), client.getNextSequenceNumber(), barrier);
		client.sendRequest(request);
	}

}
