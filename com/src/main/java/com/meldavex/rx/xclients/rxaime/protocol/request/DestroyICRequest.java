package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDestroyICReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimDestroyICRequest;

/**
 * Handles XIM_DESTROY_IC. It removes the input context from its input method, then confirms with a
 * reply.
 */
public class DestroyICRequest implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	public final XIMInstance ximInstance;
	
	/** Raw XIM protocol request. */
	public final RawXimDestroyICRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param theXimInstance
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimDestroyICRequest protocol request to process
	 */
	public DestroyICRequest(IMEClient imeClient, XIMInstance theXimInstance, RawXimDestroyICRequest raw) {
		this.imeClient = imeClient;
		this.ximInstance = theXimInstance;
		this.raw = raw;
	}
	
	@Override
	public void runRequest() {
		// The context is looked up by the ID from the request, within this input method only.
		XICInstance instance = ximInstance.lookupIC(raw.inputContextID);
		ximInstance.destroyIC(instance);
		// The reply takes its IDs from the instance that was just destroyed. This needs the
		// instance fields to stay readable after destroyIC.
		IXimReply reply = new RawXimDestroyICReply(instance.ximInstance.getInputMethodID(), instance.inputContextID);
		imeClient.sendReply(reply);
	}

	public static IXimRequest read(
		XByteBuffer			buffer,
		final IMEClient		client, 
		final XIMInstance	instance) {
		RawXimDestroyICRequest raw = RawXimDestroyICRequest.read(buffer);
		return new DestroyICRequest(client, instance, raw);
	}
}
