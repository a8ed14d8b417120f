package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditStartReply;

/**
 * Handles XIM_PREEDIT_START_REPLY sent back by the client. No reply is sent from this class.
 */
public class PreeditStartReply implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	public final XIMInstance ximInstance;
	
	/** Raw XIM protocol request. */
	public final RawXimPreeditStartReply raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param theXimInstance
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimPreeditStartReply protocol message to process
	 */
	public PreeditStartReply(
		IMEClient imeClient, 
		XIMInstance theXimInstance, 
		RawXimPreeditStartReply raw) {
		
		this.imeClient = imeClient;
		this.ximInstance = theXimInstance;
		this.raw = raw;
	}

	/**
	 * @see com.meldavex.rx.xclients.rxaime.protocol.request.IXimRequest#runRequest()
	 */
	@Override
	public void runRequest() {
		// The context is looked up by the ID in the client's reply, within this input method.
		XICInstance ic = ximInstance.lookupIC(raw.inputContextID);
		// The whole wrapper is passed on, so the context can read the raw reply fields and reach
		// the client.
		ic.preeditStartReply(this);
	}

	/**
	 * Reads {@link PreeditStartReply} from the given buffer.
	 * A new class instance is constructed from the data
	 * contained in the given buffer.
	 * 
	 * @param buffer
	 * @param client
	 * @param ximInstance
	 * @return
	 */
	public static IXimRequest read(
		XByteBuffer			buffer, 
		final IMEClient		client, 
		final XIMInstance 	ximInstance) {
		
		return new PreeditStartReply(client, ximInstance, RawXimPreeditStartReply.read(buffer));
	}
}
