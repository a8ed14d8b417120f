package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditCaretReply;

/**
 * Handles XIM_PREEDIT_CARET_REPLY sent back by the client. No reply is sent from here.
 */
public class PreeditCaretReply implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	public final XIMInstance ximInstance;
	
	/** Raw XIM protocol request. */
	public final RawXimPreeditCaretReply raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param theXimInstance
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimPreeditCaretReply protocol message to process
	 */
	public PreeditCaretReply(IMEClient imeClient, XIMInstance theXimInstance, RawXimPreeditCaretReply raw) {
		this.imeClient = imeClient;
		this.ximInstance = theXimInstance;
		this.raw = raw;
	}
	
	@Override
	public void runRequest() {
		// The reply's input context ID selects the context within this input method. The context
		// itself handles the caret result.
		XICInstance ic = ximInstance.lookupIC(raw.inputContextID);
		ic.preeditCaretReply();
	}
	
	/**
	 * Reads {@link PreeditCaretReply} from the given buffer.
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
		
		return new PreeditCaretReply(client, ximInstance, RawXimPreeditCaretReply.read(buffer));
	}
}
