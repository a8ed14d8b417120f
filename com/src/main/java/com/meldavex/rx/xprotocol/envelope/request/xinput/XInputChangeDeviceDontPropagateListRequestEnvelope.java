/*
 * Wraps an XInput ChangeDeviceDontPropagateList request, made up of a window, a list mode and a
 * list of event classes. The envelope can read and write it on the wire, compress and decompress
 * it for forwarding, and rebuild it for playback. The static factory routes readBody and decode
 * here. Its translate step maps the window XID through the translator and copies everything else.
 * The event-class count read first decides how many CARD32 entries follow, both on the wire and in
 * the compressed stream. The compressed window ID uses the client's window cache with a one-bit
 * width flag, and the mode is coded as a ListMode enum.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeDeviceDontPropagateListRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.ListMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * XInputChangeDeviceDontPropagateList
 */
public final class XInputChangeDeviceDontPropagateListRequestEnvelope extends XRequestEnvelope<RawXInputChangeDeviceDontPropagateListRequest> {

	public static final IRequestFactory<RawXInputChangeDeviceDontPropagateListRequest> factory = new IRequestFactory<RawXInputChangeDeviceDontPropagateListRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}
		@Override
		public Enum getMinorOpCode() {
			return XInputOpCode.XInputChangeDeviceDontPropagateList;
		}
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		@Override
		public boolean isSynchronous() {
			return false;
		}
		@Override
		public XInputChangeDeviceDontPropagateListRequestEnvelope create(RawXInputChangeDeviceDontPropagateListRequest request) {
			return new XInputChangeDeviceDontPropagateListRequestEnvelope(request);
		}
		@Override
		public XInputChangeDeviceDontPropagateListRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
			return XInputChangeDeviceDontPropagateListRequestEnvelope.readBody(clientIndex, sequenceNumber, length, in);
		}
		@Override
		public XInputChangeDeviceDontPropagateListRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputChangeDeviceDontPropagateListRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		@Override
		public RawXInputChangeDeviceDontPropagateListRequest translate(RawXInputChangeDeviceDontPropagateListRequest request, ITranslator translator) {
			// Only the window is a resource ID, so it alone is mapped. nevents, mode and
			// eventClasses are carried over untouched.
			int wid_xid = translator.translateXID(request.wid.xid);
			RawWINDOW wid = new RawWINDOW(wid_xid);
			
			return new RawXInputChangeDeviceDontPropagateListRequest(
					translator.getClientIndex(), 
					translator.getSequenceNumber(), 
					wid,
					request.nevents, request.mode,
					request.eventClasses
					);
		}
	}; 
	
	//// Factory +


	public static int getSize(RawXInputChangeDeviceDontPropagateListRequest request) {
		// 12 is made up of the 4 leading bytes, the 4-byte window, the 2-byte count, the mode byte
		// and one pad byte. Each event class then adds 4 bytes, so 2 classes give 20 bytes.
		int size = 12;
		size += 4 * request.eventClasses.length;
		return size;
	}
	public static XInputChangeDeviceDontPropagateListRequestEnvelope create(
			int clientIndex, 
			long sequenceNumber, 
			final RawWINDOW wid,
			int nevents,
			int mode,
			int [] eventClasses
			)
	{
		RawXInputChangeDeviceDontPropagateListRequest request = new RawXInputChangeDeviceDontPropagateListRequest(clientIndex, sequenceNumber, wid, nevents, mode, eventClasses);
		return new XInputChangeDeviceDontPropagateListRequestEnvelope(request);
	}

	
	//// XProtocol Pack/Unpack +
	
	public static XInputChangeDeviceDontPropagateListRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer in) throws ErrorException {
		//The request is sent "raw"
		RawXInputChangeDeviceDontPropagateListRequest request;
		
		int wid_xid = in.getCARD32asInt(); RawWINDOW wid = new RawWINDOW(wid_xid);
		// Masking with 0xFFFF reads the count as unsigned. A raw value of 0xFFFF therefore becomes
		// 65535 rather than -1, which would make the array allocation below throw.
		int nevents = in.getINT16asInt() & 0xFFFF;
		int mode = in.getCARD8asInt();
		in.skipPAD8(1);
		// The list is sized from the count just read, then filled from the buffer.
		int eventClasses [] = new int[nevents];
		in.getLISTofCARD32asInt(eventClasses);

		request = new RawXInputChangeDeviceDontPropagateListRequest(clientIndex, sequenceNumber, wid, nevents, mode, eventClasses);
		return new XInputChangeDeviceDontPropagateListRequestEnvelope(request);
	}

	/**
	 * Mirrors readBody's layout. The count written comes from nevents while the list comes from
	 * eventClasses, so readBody only stays aligned if the two agree.
	 */
	public static void writeBody(RawXInputChangeDeviceDontPropagateListRequest request, XByteBuffer out) {
		//The request is sent "raw"
		out.putCARD32asInt(request.wid.xid);
		out.putINT16asInt(request.nevents);
		out.putCARD8asInt(request.mode);
		out.putPAD8(1);
		out.putLISTofCARD32asInt(request.eventClasses);
	}
	
	
	//// XProtocol Compress/Decompress +
	
	
	public static XInputChangeDeviceDontPropagateListRequestEnvelope decode(
			long sequenceNumber, 
			SequenceNumberQueueEntry requestCache, 
			ForwarderClientState clientCache, 
			XDecodeBuffer buffer) 
	{
		int clientIndex = clientCache.index;
		
		RawXInputChangeDeviceDontPropagateListRequest request;

		// A leading flag bit tells whether the window id needs the full 32 bits or fits in 29
		int wid_xid;
		if (buffer.readLowOrderNBits(1)==1) {
			wid_xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache,32);
		} else {
			wid_xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache,29);
		}
		RawWINDOW wid = new RawWINDOW(wid_xid);
		int nevents = buffer.decodeINT16asInt() & 0xFFFF;
		// The mode is decoded as a ListMode enum value and must use the same enum class as encode.
		int mode = buffer.decodeENUMasInt(ListMode.class);

		int eventClasses [] = buffer.decodeLISTofCARD32asInt(nevents);
		request = new RawXInputChangeDeviceDontPropagateListRequest(clientIndex, sequenceNumber, wid, nevents, mode, eventClasses);
		return new XInputChangeDeviceDontPropagateListRequestEnvelope(request);
	}

	/**
	 * Chooses the window ID width by testing the top three bits with the mask 0xE0000000. For
	 * 0x00400001 those bits are clear, so flag 0 is written and 29 bits are coded. For 0x20000000
	 * bit 29 is set, so flag 1 is written and 32 bits are coded. Both widths use the same window
	 * cache.
	 */
	public static void encode(
			RawXInputChangeDeviceDontPropagateListRequest request, 
			ForwarderClientState clientCache, 
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) 
	{
		//The request is sent "raw"
		if ((request.wid.xid & 0xE0000000)!=0) {
			buffer.writeLowOrderNBits(1,1);
			buffer.encodeCARD32asInt(request.wid.xid,clientCache.requestCache.windowCache,32);
		} else {
			buffer.writeLowOrderNBits(0,1);
			buffer.encodeCARD32asInt(request.wid.xid,clientCache.requestCache.windowCache,29);
		}
		buffer.encodeINT16asInt(request.nevents);
		buffer.encodeENUMasInt(request.mode,ListMode.class);
		buffer.encodeLISTofCARD32asInt(request.eventClasses);
	}
	

	//// Envelope +

	public XInputChangeDeviceDontPropagateListRequestEnvelope(RawXInputChangeDeviceDontPropagateListRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		int size = getSize(request);
		return size;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Body only: getSize minus the 4 leading bytes. With 2 event classes that is 20 - 4 = 16
		// bytes.
		final int size = getSize(request) - 4;
		XByteBuffer bb = out.need(size);
		writeBody(request, bb);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out) {
		encode(request, clientCache, requestCache, out);
	}
	
}
