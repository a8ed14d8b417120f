package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.IMAttrManager;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXIMATTRIBUTE;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMATTRIBUTE;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMStyleTypeEnum;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMStylesAttribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimErrorCode;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IXimReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimErrorReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetImValuesReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimGetImValuesRequest;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles XIM_GET_IM_VALUES for the input style attribute only.
 */
public class GetIMValuesRequest implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	private final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	private final XIMInstance ximInstance;
	
	/** Raw XIM protocol request. */
	private final RawXimGetImValuesRequest raw;
		
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param theXimInstance
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimGetImValuesRequest protocol request to process
	 */
	public GetIMValuesRequest(
		IMEClient 					imeClient, 
		XIMInstance 				theXimInstance, 
		RawXimGetImValuesRequest 	raw) {
		
		this.imeClient = imeClient;
		this.ximInstance = theXimInstance;
		this.raw = raw;
	}
	
	/**
	 * Only the input style attribute is supported; any other attribute
	 * makes the request fail with a BadAtom error.
	 */
	@Override
	public void runRequest() {
		List<XIMATTRIBUTE> rawlist = new LinkedList<XIMATTRIBUTE>();
		for(int attributeID : raw.attributes) {
			// A single unknown ID aborts the whole request. Entries already collected are
			// discarded, and only the BadAtom error is sent.
			if(attributeID != IMAttrManager.getInstance().queryInputStyleAttrId) {
				IXimReply reply = 
					new RawXimErrorReply(ximInstance.getInputMethodID(), 0, true, false, XimErrorCode.BadAtom, 0, "unknown attribute(s)");
				imeClient.sendReply(reply);
				return;
			}
			
			// The style list is rebuilt for each matching ID. Each EnumSet of style flags is
			// encoded as one int, in the order getStyles returns them.
			int [] styles = new int[ximInstance.getStyles().size()];
			int index = 0;
			for(EnumSet<XIMStyleTypeEnum> set : ximInstance.getStyles()) {
				styles[index++] = XIMStyleTypeEnum.getStyleTypeEncoding(set);
			}
		
			// The entry is keyed by the requested ID, so a duplicate ID in the request yields a
			// duplicate entry in the reply.
			rawlist.add(
				new XIMATTRIBUTE(
					attributeID, 
					new XIMStylesAttribute("inputStyle", attributeID, styles)));
		}
		
		// If the request lists no attributes, this sends a reply with an empty list and no error.
		LISTofXIMATTRIBUTE list = new LISTofXIMATTRIBUTE(rawlist);		
		
		IXimReply reply = new RawXimGetImValuesReply(ximInstance.getInputMethodID(), list);
		imeClient.sendReply(reply);
	}

	/**
	 * Reads {@link RawXimGetImValuesRequest} from the given buffer.
	 * A new class instance is constructed from the data contained in the buffer. 
	 * 
	 * @param buffer to read the data from
	 * @param client IME client this request is associated with
	 * @param ximInstance input method this request is associated with
	 * @return
	 */
	public static IXimRequest read(XByteBuffer buffer, final IMEClient client, final XIMInstance ximInstance) {
		RawXimGetImValuesRequest raw = RawXimGetImValuesRequest.read(buffer);		
		return new GetIMValuesRequest(client, ximInstance, raw);
	}
}
