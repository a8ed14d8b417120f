package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.ICAttrEnum;
import com.meldavex.rx.xclients.rxaime.protocol.ICAttrManager;
import com.meldavex.rx.xclients.rxaime.protocol.IMAttrManager;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTR;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XICAttr;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenRequest;

/**
 * This class manages the {@link RawXimOpenRequest} IME protocol
 * request received from an IME client. The class takes care of replying
 * to the input method opening request with a {@link RawXimOpenReply}
 * to finalize establishing a working input method connection between
 * the client and the server.
 * 
 * @see RawXimOpenRequest
 */
public class OpenRequest implements IXimRequest {

	/** Represents the IME client associated with this open request.*/
	public final IMEClient imeClient;

	/** Raw XIM protocol request. */
	public final RawXimOpenRequest raw;
	
	/**
	 * Constructs this class.
	 * 
	 * @param client
	 *              client to reply the open request to
	 * @param raw
	 *              RawXimOpenRequest protocol request to be processed
	 */
	public OpenRequest(IMEClient client, RawXimOpenRequest raw) {
		this.imeClient = client;
		this.raw = raw;
	}

	/**
	 * Builds and sends the reply to the client.
	 * It is a {@link RawXimOpenReply} object.
	 */
	@Override
	public void runRequest() {
		// The instance is registered before the reply, so its ID already resolves when the
		// client's next request names it.
		XIMInstance xim = new XIMInstance(imeClient);
		imeClient.addXimInstance(xim);
		
		LISTofXICATTR icAttrList;
		// When the client flag is set, the spot location attribute is left out of the IC attribute
		// list offered to the client.
		if (imeClient.isRemoveSpotLocation()) {
			icAttrList = getFilteredXICAttrList();
		} else {
			icAttrList = ICAttrManager.getInstance().getLISTofXICATTR();
		}

		// The IM attribute list is always sent in full. Only the IC attribute list is filtered.
		RawXimOpenReply reply = 
			new RawXimOpenReply(
				xim.getInputMethodID(), IMAttrManager.getInstance().getLISTofXIMATTR(), icAttrList);
		
		imeClient.sendReply(reply);
	}

	/**
	 * Creates a LISTofXICATTR object based on the full LISTofXICATTR list,
	 * leaving out the spot location attribute.
	 * @return Filtered LISTofXICATTR from the full list
	 * @see com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTR
	 */
	private LISTofXICATTR getFilteredXICAttrList() {
		LISTofXICATTR filteredList = new LISTofXICATTR();
		LISTofXICATTR xicAttrList = ICAttrManager.getInstance().getLISTofXICATTR();

		// Attributes keep their order from the full list. Only entries whose ID equals the spot
		// location ID are skipped.
		for (XICAttr attr : xicAttrList) {
			if (attr.attributeId == ICAttrEnum.SPOT_LOCATION.getAttrID())
				continue;
			filteredList.addAttr(attr);

		}
		return filteredList;
	}

	/**
	 * Creates and returns an instance of OpenRequest, based on the data in the input buffer.
	 * 
	 * @param buf
	 *              buffer containing the open request
	 * @param imeClient
	 *              handler to the client, associated with the open request
	 * @return new instance of OpenRequest based on the data in the input buffer
	 */
	public static OpenRequest read(XByteBuffer buf, IMEClient imeClient) {
		return new OpenRequest(imeClient, RawXimOpenRequest.read(buf));
	}
}
