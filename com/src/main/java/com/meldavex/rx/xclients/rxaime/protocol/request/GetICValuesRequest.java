package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTRIBUTE;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetIcValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetIcValuesRequest;

/**
 * Handles XIM_GET_IC_VALUES. It answers with the current values of the requested attributes of one
 * input context.
 */
public class GetICValuesRequest implements IXimRequest { 

	/** Represents the IME client associated with this request.*/
	private final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	private final XIMInstance ximInstance;
	
	/** Raw XIM protocol request. */
	private final RawXimGetIcValuesRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param theXimInstance
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimGetIcValuesRequest protocol request to process
	 */
	public GetICValuesRequest(
		IMEClient 					imeClient, 
		XIMInstance 				theXimInstance, 
		RawXimGetIcValuesRequest 	raw) {
		
		this.imeClient = imeClient;
		this.ximInstance = theXimInstance;
		this.raw = raw;
	}
	
	/**
	 * @see com.meldavex.rx.xclients.rxaime.protocol.request.IXimRequest#runRequest()
	 */
	@Override
	public void runRequest() {
		// The context is looked up by the ID from the request, within this input method.
		XICInstance xic = ximInstance.lookupIC(raw.inputContextID);
		// The context builds the reply list from the requested attribute IDs.
		LISTofXICATTRIBUTE list = xic.getICValues(raw.attributes);
		// The reply echoes both IDs from the request rather than reading them from the context
		// found.
		IXimReply reply = new RawXimGetIcValuesReply(raw.inputMethodID, raw.inputContextID, list);
		imeClient.sendReply(reply);
	}

	/**
	 * Reads {@link RawXimGetIcValuesRequest} from the given buffer.
	 * A new class instance is constructed from the data contained in the buffer. 
	 *
	 * @param buffer to read the data from
	 * @param client the IME client associated with this request
	 * @param ximInstance the input method associated with this request
	 * @return
	 */
	public static IXimRequest read(
		XByteBuffer			buffer, 
		final IMEClient		client, 
		final XIMInstance 	ximInstance) {
		
		RawXimGetIcValuesRequest raw = RawXimGetIcValuesRequest.read(buffer);
		return new GetICValuesRequest(client, ximInstance, raw);
	}
}
