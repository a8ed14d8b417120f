package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.ICAttrManager;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.QuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.ILookupQuarkTable;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCreateICReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCreateICRequest;

/**
 * Processes the {@link RawXimCreateICRequest} IME protocol request
 * received from an IME client.
 * <p>
 * IME server side is represented by class {@link XIMInstance}.
 * IME client is represented by class {@link IMEClient}.
 * <p>
 * After receiving {@link RawXimCreateICRequest} an IME server sends {@link RawXimCreateICReply} to a client.
 * @see RawXimCreateICReply
 * 
 * <p>
 * Reference: XIM_CREATE_IC
 */
public class CreateICRequest implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	public final XIMInstance ximInstance;
	
	/** Raw XIM protocol request. */
	public final RawXimCreateICRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param theXimInstance
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimCreateICRequest protocol request to process
	 */
	public CreateICRequest(IMEClient imeClient, XIMInstance theXimInstance, RawXimCreateICRequest raw) {
		this.imeClient = imeClient;
		this.ximInstance = theXimInstance;
		this.raw = raw;
	}

	/**
	 * Runs the {@link CreateICRequest} request and sends
	 * {@link RawXimCreateICReply} to IME client.
	 */
	@Override
	public void runRequest() {
		
		// The new context gets its ID from the input method. The attributes sent with the request
		// are applied before the reply, so the client sees them set.
		XICInstance instance = ximInstance.createIC();
		instance.setValues(raw.attrList);
		IXimReply reply  = new RawXimCreateICReply(instance.ximInstance.getInputMethodID(), instance.inputContextID);
		
		// The first context created becomes the focus when none is set. Later creates leave an
		// existing focus as it is.
		if(ximInstance.getICFocus() == null) {
			ximInstance.setICFocus(instance);
		}
	
		// The reply is sent only after focus is settled, so the state the client sees already
		// includes this context.
		imeClient.sendReply(reply);
	}

	/**
	 * Reads {@link CreateICRequest} from the given buffer.
	 * A new class instance is constructed from the data contained in the buffer. 
	 * 
	 * @param buffer
	 *              buffer to read the data from
	 * @param client
	 *              the IME Client associated with this request
	 * @param instance
	 *              the input method associated with this request
	 * @return a new request constructed from the given buffer
	 */
	public static IXimRequest read(
		XByteBuffer			buffer, 
		final IMEClient		client, 
		final XIMInstance 	instance) {
		
		// The lookup ignores inputMethodID and always returns the one shared IC quark table. Every
		// input method therefore decodes IC attribute IDs against the same table.
		final ILookupQuarkTable lqt = new ILookupQuarkTable() {
			@Override
			public QuarkTable lookupQuarkTable(int inputMethodID) {
				return ICAttrManager.getInstance().icQuarkTable;
			}			
		};
		
		RawXimCreateICRequest createICRequest = RawXimCreateICRequest.read(buffer, lqt);
		return new CreateICRequest(client, instance, createICRequest);
	}
}
