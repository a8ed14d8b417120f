package com.meldavex.rx.xclients.rxaime.protocol.request;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.IMEClient;
import com.meldavex.rx.xclients.rxaime.XIMInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimEncodingNegotiationReply;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimEncodingNegotiationRequest;
import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UnicodeConverterFactory;

public class EncodingNegotiationRequest implements IXimRequest {

	/** Represents the IME client associated with this request.*/
	public final IMEClient imeClient;

	/** Represents the input method associated with this request.*/
	public final XIMInstance inputMethod;
	
	/** Raw XIM protocol request. */
	public final RawXimEncodingNegotiationRequest raw;
	
	/**
	 * Constructor.
	 * 
	 * @param imeClient
	 *            the IME client associated with this request
	 * @param inputMethod
	 *            the XIM instance associated with this request
	 * @param raw
	 *            the RawXimEncodingNegotiationRequest protocol request to process
	 */
	public EncodingNegotiationRequest(
		IMEClient						imeClient, 
		XIMInstance						inputMethod, 
		RawXimEncodingNegotiationRequest raw) {
		
		this.imeClient = imeClient;
		this.inputMethod = inputMethod;
		this.raw = raw;
	}
	
	/**
	 * Prefers a compound text encoding; otherwise picks the first encoding
	 * that has a converter. Replies with the chosen index, or -1 if none fits.
	 * 
	 * @see com.meldavex.rx.xclients.rxaime.protocol.request.IXimRequest#runRequest()
	 */
	@Override
	public void runRequest() {
		int index = -1;
		// thisIndex counts positions in the client list. For example, with [UTF-8, COMPOUND_TEXT]
		// the first pass stops at index 1.
		int thisIndex = -1;
		for(String encoding : raw.getEncodings().getStrings()) {
			thisIndex++;
			// All three spellings count as compound text. The first match in client order wins,
			// even if a usable converter appears earlier in the list.
			if(encoding.equals("COMPOUND_TEXT") || encoding.equals("COMPOUNDTEXT") || encoding.equals("CMPTXT")) {
				index = thisIndex;
				inputMethod.setConverter(UnicodeConverterFactory.getConverter(encoding));
				break;
			}
		}
		
		// The second pass runs only when no compound text name was offered. It takes the first
		// encoding the factory can convert, again in client order.
		if(index == -1) {
			thisIndex = -1;
			for(String encoding : raw.getEncodings().getStrings()) {
				thisIndex++;
				IUnicodeConverter converter = UnicodeConverterFactory.getConverter(encoding);
				if(converter != null) {
					inputMethod.setConverter(converter);
					index = thisIndex;
					break;
				}
			}
		}
	
		// When nothing matched, index stays -1 and the converter is left unchanged. The reply
		// still goes out with that index.
		RawXimEncodingNegotiationReply reply = 
			new RawXimEncodingNegotiationReply(inputMethod.getInputMethodID(), 0, index);
		
		imeClient.sendReply(reply);
	}

	/**
	 * Reads {@link EncodingNegotiationRequest} from the given buffer.
	 * A new class instance is constructed from the data contained in the buffer. 
	 * 
	 * @param buf
	 * @param imeClient
	 * @param inputMethod
	 * @return
	 */
	public static EncodingNegotiationRequest read(
		XByteBuffer			buf, 
		IMEClient			imeClient, 
		XIMInstance			inputMethod) {
		
		RawXimEncodingNegotiationRequest en = RawXimEncodingNegotiationRequest.read(buf);
		return new EncodingNegotiationRequest(imeClient, inputMethod, en);
	}
}
