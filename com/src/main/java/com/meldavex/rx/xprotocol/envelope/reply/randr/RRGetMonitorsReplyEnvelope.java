/*
 * Converts the RandR GetMonitors reply between three forms: raw X wire bytes, a compressed stream,
 * and a RawRRGetMonitorsReply object wrapped in this envelope. The static factory, keyed by the
 * RANDR major and RRGetMonitors minor opcodes, hands reading and decoding to the static readBody
 * and decode, which build the envelope. The instance methods size the wrapped reply, write its
 * body, or compress it by calling the static counterparts. Each monitor entry takes a fixed 28
 * bytes on the wire. decode and encode share per-client caches and must handle the fields in the
 * same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMONITOR_INFO;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetMonitorsReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for X Protocol reply {@link RawRRGetMonitorsReply}
 * 
 */
public final class RRGetMonitorsReplyEnvelope extends XReplyEnvelope<RawRRGetMonitorsReply> {
	
	/** Reply specific factory */
	public static final IReplyFactory<RawRRGetMonitorsReply> factory = new IReplyFactory<RawRRGetMonitorsReply>() {
		
		// The opcode pair returned here and below is what ties this factory to GetMonitors
		// replies; changing either routes other replies here.
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return RandROpCode.RRGetMonitors;
		}
		
		// Wraps a reply object that is already built, with no parsing or validation.
		@Override
		public RRGetMonitorsReplyEnvelope create(int srcIndex, RawRRGetMonitorsReply reply) {
			return new RRGetMonitorsReplyEnvelope(reply, srcIndex);
		}
		
		// This and decode only forward to the static methods of the same name, so parsing rules
		// live in one place.
		@Override
		public RRGetMonitorsReplyEnvelope readBody(int srcIndex, int clientIndex, byte respCode, long sequenceNumber, int replyLength, XByteBuffer X) {
			return RRGetMonitorsReplyEnvelope.readBody(srcIndex, clientIndex, respCode, sequenceNumber, replyLength, X);
		}
		
		@Override
		public RRGetMonitorsReplyEnvelope decode(int srcIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RRGetMonitorsReplyEnvelope.decode(srcIndex, requestCache, clientCache, buffer);
		}
	};
	
	/**
	 * Calculates total size of the RawRRGetMonitorsReply reply
	 * 
	 */
	public static int getSize(final RawRRGetMonitorsReply reply) {
		// A reply with no monitors is 32 bytes: 8 header bytes, then timestamp, numMonitors,
		// numOutputs and 12 pad bytes. Each monitor adds 28, so three monitors give 32 + 84 = 116.
		int size = 32;
		size += 28 * reply.monitorInfos.length;
		return size;
	}
	
	/**
	 * Create.
	 * 
	 */
	public static RRGetMonitorsReplyEnvelope create(int srcIndex, int clientIndex, long sequenceNumber, int status, RawTIMESTAMP timestamp, int numMonitors, int numOutputs, int pad0, int pad1, int pad2, RawMONITOR_INFO[] monitorInfos) {
		// Keeps the three pad values as given, while readBody skips the pads and uses the
		// constructor without them.
		RawRRGetMonitorsReply reply = new RawRRGetMonitorsReply(clientIndex, sequenceNumber, status, timestamp, numMonitors, numOutputs, pad0, pad1, pad2, monitorInfos);
		return new RRGetMonitorsReplyEnvelope(reply, srcIndex);
	}
	
	/**
	 * Read.
	 * 
	 */
	public static RRGetMonitorsReplyEnvelope readBody(int srcIndex, int clientIndex, byte respCode, long sequenceNumber, int replyLength, XByteBuffer X) {
		// The status comes in as respCode rather than from X, and is widened without sign, so byte
		// -1 becomes 255.
		int status = respCode & 0xFF;
		RawTIMESTAMP timestamp = new RawTIMESTAMP(X.getCARD32asInt());
		int numMonitors = X.getCARD32asInt();
		int numOutputs = X.getCARD32asInt();
		// Three 4-byte pads bring the fixed body to 24 bytes, so the monitor entries start right
		// after them.
		X.skipPAD8(4);
		X.skipPAD8(4);
		X.skipPAD8(4);
		// numMonitors is a CARD32 read into an int, so values above 2^31 show up as negative. The
		// byte check is done in long, with replyLength read as unsigned, so it cannot overflow.
		// Example: replyLength 14 allows 56 bytes, so 2 monitors pass and 3 are rejected before
		// any allocation.
		if(numMonitors < 0 || 28L * numMonitors > 4L * (replyLength & 0xFFFFFFFFL)) {
			throw new IllegalArgumentException("Invalid number of monitors: " + (numMonitors & 0xFFFFFFFFL));
		}
		RawMONITOR_INFO[] monitorInfos = new RawMONITOR_INFO[numMonitors];
		
		// With two or more entries, all 28 * n bytes are copied in one get and unpacked by hand.
		// Fewer entries use the per-field getters below. Both paths must read the same layout.
		if(monitorInfos.length >= 2) {
			int i,j=0;
			byte[] temp = new byte[28 * monitorInfos.length];
			X.get(temp);
			// Each entry is: atom 4, primary 1, automatic 1, nOutput 2, x 2, y 2, width and height
			// in pixels 2 each, and width, height in millimetres and output 4 each, for 28 bytes
			// in all. j runs across all entries and ends at 28 * n.
			if(X.order() == java.nio.ByteOrder.LITTLE_ENDIAN){
				for(i=0; i<monitorInfos.length; ++i) {
					//atom
					int tempField = temp[j++] & 0xFF;
					tempField |= (temp[j++] & 0xFF) << 8;
					tempField |= (temp[j++] & 0xFF) << 16;
					tempField |= (temp[j++] & 0xFF) << 24;
					RawATOM atom = new RawATOM(tempField);
					//primary
					int primary = temp[j++] & 0xFF;
					//automatic
					int automatic = temp[j++] & 0xFF;
					//nOutput
					int nOutput = temp[j++] & 0xFF;
					nOutput |= (temp[j++] & 0xFF) << 8;
					//x
					int x = temp[j++] & 0xFF;
					x |= (temp[j++] & 0xFF) << 8;
					// The cast sign-extends the 16-bit value, so bytes FF FF give -1 instead of
					// 65535. The pixel sizes and nOutput skip this step and stay in 0..65535.
					x =(short)x;
					//y
					int y = temp[j++] & 0xFF;
					y |= (temp[j++] & 0xFF) << 8;
					y =(short)y;
					//widthInPixels
					int widthInPixels = temp[j++] & 0xFF;
					widthInPixels |= (temp[j++] & 0xFF) << 8;
					//heightInPixels
					int heightInPixels = temp[j++] & 0xFF;
					heightInPixels |= (temp[j++] & 0xFF) << 8;
					//widthInMillimeters
					int widthInMillimeters = temp[j++] & 0xFF;
					widthInMillimeters |= (temp[j++] & 0xFF) << 8;
					widthInMillimeters |= (temp[j++] & 0xFF) << 16;
					widthInMillimeters |= (temp[j++] & 0xFF) << 24;
					//heightInMillimeters
					int heightInMillimeters = temp[j++] & 0xFF;
					heightInMillimeters |= (temp[j++] & 0xFF) << 8;
					heightInMillimeters |= (temp[j++] & 0xFF) << 16;
					heightInMillimeters |= (temp[j++] & 0xFF) << 24;
					//output
					int output = temp[j++] & 0xFF;
					output |= (temp[j++] & 0xFF) << 8;
					output |= (temp[j++] & 0xFF) << 16;
					output |= (temp[j++] & 0xFF) << 24;
					monitorInfos[i] = new RawMONITOR_INFO(atom, primary, automatic, nOutput, x, y, widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters, output);
				}
			}
			else {
				// Same layout as the branch above, most significant byte first. Again only x and y
				// are sign-extended.
				for(i=0; i<monitorInfos.length; ++i) {
					//atom
					int tempField = (temp[j++] & 0xFF) << 24;
					tempField |= (temp[j++] & 0xFF) << 16;
					tempField |= (temp[j++] & 0xFF) << 8;
					tempField |= temp[j++] & 0xFF;
					RawATOM atom = new RawATOM(tempField);
					//primary
					int primary = temp[j++] & 0xFF;
					//automatic
					int automatic = temp[j++] & 0xFF;
					//nOutput
					int nOutput = (temp[j++] & 0xFF) << 8;
					nOutput |= temp[j++] & 0xFF;
					//x
					int x = (temp[j++] & 0xFF) << 8;
					x |= temp[j++] & 0xFF;
					x =(short)x;
					//y
					int y = (temp[j++] & 0xFF) << 8;
					y |= temp[j++] & 0xFF;
					y =(short)y;
					//widthInPixels
					int widthInPixels = (temp[j++] & 0xFF) << 8;
					widthInPixels |= temp[j++] & 0xFF;
					//heightInPixels
					int heightInPixels = (temp[j++] & 0xFF) << 8;
					heightInPixels |= temp[j++] & 0xFF;
					//widthInMillimeters
					int widthInMillimeters = (temp[j++] & 0xFF) << 24;
					widthInMillimeters |= (temp[j++] & 0xFF) << 16;
					widthInMillimeters |= (temp[j++] & 0xFF) << 8;
					widthInMillimeters |= temp[j++] & 0xFF;
					//heightInMillimeters
					int heightInMillimeters = (temp[j++] & 0xFF) << 24;
					heightInMillimeters |= (temp[j++] & 0xFF) << 16;
					heightInMillimeters |= (temp[j++] & 0xFF) << 8;
					heightInMillimeters |= temp[j++] & 0xFF;
					//output
					int output = (temp[j++] & 0xFF) << 24;
					output |= (temp[j++] & 0xFF) << 16;
					output |= (temp[j++] & 0xFF) << 8;
					output |= temp[j++] & 0xFF;
					monitorInfos[i] = new RawMONITOR_INFO(atom, primary, automatic, nOutput, x, y, widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters, output);
				}
			}		
		}
		else {
			// Zero or one entry is read field by field through X, which applies the buffer's byte
			// order itself. With no monitors the array stays empty.
			for(int index=0; index<monitorInfos.length; ++index) {
				RawATOM atom = new RawATOM(X.getCARD32asInt());
				int primary = X.getCARD8asInt();
				int automatic = X.getCARD8asInt();
				int nOutput = X.getCARD16();
				int x = X.getINT16asInt();
				int y = X.getINT16asInt();
				int widthInPixels = X.getCARD16();
				int heightInPixels = X.getCARD16();
				int widthInMillimeters = X.getCARD32asInt();
				int heightInMillimeters = X.getCARD32asInt();
				int output = X.getCARD32asInt();
				monitorInfos[index] = new RawMONITOR_INFO(atom, primary, automatic, nOutput, x, y, widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters, output);
			}
		}
		
		// The pads were skipped, so this constructor takes none.
		RawRRGetMonitorsReply reply = new RawRRGetMonitorsReply(clientIndex, sequenceNumber, status, timestamp, numMonitors, numOutputs, monitorInfos);
		return new RRGetMonitorsReplyEnvelope(reply, srcIndex);
	}
	
	/**
	 * Helper method for writing the body of the RawRRGetMonitorsReply reply
	 * 
	 */
	public static void writeBody(RawRRGetMonitorsReply response, XByteBuffer X) {
		// Writes only what follows the 8 header bytes: 24 fixed bytes, then 28 per entry, the same
		// total that the instance writeBody asks the buffer for.
		X.putCARD32asInt(response.timestamp.value);
		X.putCARD32asInt(response.numMonitors);
		X.putCARD32asInt(response.numOutputs);
		X.putPAD8(4);
		X.putPAD8(4);
		X.putPAD8(4);
		// Same threshold of two as readBody. The entries are packed into one array and handed to X
		// in a single put.
		if(response.monitorInfos.length >= 2) {
			int index=0;
			byte[] temp = new byte[28 * response.monitorInfos.length];
			if(X.order() == java.nio.ByteOrder.LITTLE_ENDIAN){
				for(int i=0; i<response.monitorInfos.length; ++i) {
					//atom
					temp[index++] = (byte) response.monitorInfos[i].atom.value;
					temp[index++] = (byte) (response.monitorInfos[i].atom.value >> 8);
					temp[index++] = (byte) (response.monitorInfos[i].atom.value >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].atom.value >> 24);
					//primary
					temp[index++] = (byte)response.monitorInfos[i].primary;
					//automatic
					temp[index++] = (byte)response.monitorInfos[i].automatic;
					//nOutput
					temp[index++] = (byte) response.monitorInfos[i].nOutput;
					temp[index++] = (byte) (response.monitorInfos[i].nOutput >> 8);
					//x
					temp[index++] = (byte) response.monitorInfos[i].x;
					temp[index++] = (byte) (response.monitorInfos[i].x >> 8);
					//y
					temp[index++] = (byte) response.monitorInfos[i].y;
					temp[index++] = (byte) (response.monitorInfos[i].y >> 8);
					//widthInPixels
					temp[index++] = (byte) response.monitorInfos[i].widthInPixels;
					temp[index++] = (byte) (response.monitorInfos[i].widthInPixels >> 8);
					//heightInPixels
					temp[index++] = (byte) response.monitorInfos[i].heightInPixels;
					temp[index++] = (byte) (response.monitorInfos[i].heightInPixels >> 8);
					//widthInMillimeters
					temp[index++] = (byte) response.monitorInfos[i].widthInMillimeters;
					temp[index++] = (byte) (response.monitorInfos[i].widthInMillimeters >> 8);
					temp[index++] = (byte) (response.monitorInfos[i].widthInMillimeters >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].widthInMillimeters >> 24);
					//heightInMillimeters
					temp[index++] = (byte) response.monitorInfos[i].heightInMillimeters;
					temp[index++] = (byte) (response.monitorInfos[i].heightInMillimeters >> 8);
					temp[index++] = (byte) (response.monitorInfos[i].heightInMillimeters >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].heightInMillimeters >> 24);
					//output
					temp[index++] = (byte) response.monitorInfos[i].output;
					temp[index++] = (byte) (response.monitorInfos[i].output >> 8);
					temp[index++] = (byte) (response.monitorInfos[i].output >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].output >> 24);
				}
			}
			else {
				for(int i=0; i<response.monitorInfos.length; ++i) {
					//Atom
					temp[index++] = (byte) (response.monitorInfos[i].atom.value >> 24);
					temp[index++] = (byte) (response.monitorInfos[i].atom.value >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].atom.value >> 8);
					temp[index++] = (byte) response.monitorInfos[i].atom.value;
					//primary
					temp[index++] = (byte)response.monitorInfos[i].primary;
					//automatic
					temp[index++] = (byte)response.monitorInfos[i].automatic;
					//nOutput
					temp[index++] = (byte) (response.monitorInfos[i].nOutput >> 8);
					temp[index++] = (byte) response.monitorInfos[i].nOutput;
					//x
					temp[index++] = (byte) (response.monitorInfos[i].x >> 8);
					temp[index++] = (byte) response.monitorInfos[i].x;
					//y
					temp[index++] = (byte) (response.monitorInfos[i].y >> 8);
					temp[index++] = (byte) response.monitorInfos[i].y;
					//widthInPixels
					temp[index++] = (byte) (response.monitorInfos[i].widthInPixels >> 8);
					temp[index++] = (byte) response.monitorInfos[i].widthInPixels;
					//heightInPixels
					temp[index++] = (byte) (response.monitorInfos[i].heightInPixels >> 8);
					temp[index++] = (byte) response.monitorInfos[i].heightInPixels;
					//widthInMillimeters
					temp[index++] = (byte) (response.monitorInfos[i].widthInMillimeters >> 24);
					temp[index++] = (byte) (response.monitorInfos[i].widthInMillimeters >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].widthInMillimeters >> 8);
					temp[index++] = (byte) response.monitorInfos[i].widthInMillimeters;
					//heightInMillimeters
					temp[index++] = (byte) (response.monitorInfos[i].heightInMillimeters >> 24);
					temp[index++] = (byte) (response.monitorInfos[i].heightInMillimeters >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].heightInMillimeters >> 8);
					temp[index++] = (byte) response.monitorInfos[i].heightInMillimeters;
					//output
					temp[index++] = (byte) (response.monitorInfos[i].output >> 24);
					temp[index++] = (byte) (response.monitorInfos[i].output >> 16);
					temp[index++] = (byte) (response.monitorInfos[i].output >> 8);
					temp[index++] = (byte) response.monitorInfos[i].output;
				}
			}
			// temp is exactly 28 * n bytes, so index ends at its length.
			X.put(temp);
		}
		else {
			// Zero or one entry is written field by field, with byte order left to X.
			for(int i=0; i<response.monitorInfos.length; ++i) {
				X.putCARD32asInt(response.monitorInfos[i].atom.value);
				X.putCARD8asInt(response.monitorInfos[i].primary);
				X.putCARD8asInt(response.monitorInfos[i].automatic);
				X.putCARD16(response.monitorInfos[i].nOutput);
				X.putINT16asInt(response.monitorInfos[i].x);
				X.putINT16asInt(response.monitorInfos[i].y);
				X.putCARD16(response.monitorInfos[i].widthInPixels);
				X.putCARD16(response.monitorInfos[i].heightInPixels);
				X.putCARD32asInt(response.monitorInfos[i].widthInMillimeters);
				X.putCARD32asInt(response.monitorInfos[i].heightInMillimeters);
				X.putCARD32asInt(response.monitorInfos[i].output);
			}
		}
	}
	
	/**
	 * Decode.
	 * 
	 */
	public static RRGetMonitorsReplyEnvelope decode(int srcIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Fields come off the compressed stream in exactly the order encode writes them. Pads are
		// not in the stream.
		int status = buffer.decodeENUMasInt(ConfigStatusType.class);
		// The timestamp uses a cache held in commonCache, so its state is shared with the other
		// replies that use that cache.
		RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
		int numMonitors = buffer.decodeCARD32asInt();
		int numOutputs = buffer.decodeCARD32asInt();
		// The array length comes straight from the decoded numMonitors, so decode depends on the
		// encoder sending a count equal to the entries that follow.
		RawMONITOR_INFO[] monitorInfos = new RawMONITOR_INFO[numMonitors];
		
		for(int index=0; index<monitorInfos.length; ++index) {
			// The cache is looked up by its string key. encode must use the identical key and
			// parameters, or the two sides' cache states diverge and later atoms decode wrongly.
			RawATOM atom = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawRRGetMonitorsReply.monitorInfos.atom.value", 0, 7), 32, 7));
			int primary = buffer.decodeENUMasInt(XBoolean.class);
			int automatic = buffer.decodeENUMasInt(XBoolean.class);
			int nOutput = buffer.decodeCARD16();
			int x = buffer.decodeINT16asInt();
			int y = buffer.decodeINT16asInt();
			int widthInPixels = buffer.decodeCARD16();
			int heightInPixels = buffer.decodeCARD16();
			int widthInMillimeters = buffer.decodeCARD32asInt();
			int heightInMillimeters = buffer.decodeCARD32asInt();
			int output = buffer.decodeCARD32asInt();
			monitorInfos[index] = new RawMONITOR_INFO(atom, primary, automatic, nOutput, x, y, widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters, output);
		}
		// The client index and sequence number are not in the stream. They come from the client
		// state and the queued request entry.
		RawRRGetMonitorsReply reply = new RawRRGetMonitorsReply(clientCache.index, requestCache.sequenceNumber, status, timestamp, numMonitors, numOutputs, monitorInfos);
		return new RRGetMonitorsReplyEnvelope(reply, srcIndex);
	}
	
	/**
	 * Encode.
	 * 
	 */
	public static void encode(RawRRGetMonitorsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Any change to the order or kind of these calls must be mirrored in decode, since the
		// stream carries no field tags.
		buffer.encodeENUMasInt(response.status, ConfigStatusType.class);
		buffer.encodeCARD32asInt(response.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
		buffer.encodeCARD32asInt(response.numMonitors);
		buffer.encodeCARD32asInt(response.numOutputs);
		// The loop runs over the array length while numMonitors was sent above, so the two must
		// match for decode to read the right number of entries.
		for(int i=0; i<response.monitorInfos.length; ++i) {
			buffer.encodeCARD32asInt(response.monitorInfos[i].atom.value, clientCache.responseCache.getIntCache("RawRRGetMonitorsReply.monitorInfos.atom.value", 0, 7), 32, 7);
			buffer.encodeENUMasInt(response.monitorInfos[i].primary, XBoolean.class);
			buffer.encodeENUMasInt(response.monitorInfos[i].automatic, XBoolean.class);
			buffer.encodeCARD16(response.monitorInfos[i].nOutput);
			buffer.encodeINT16asInt(response.monitorInfos[i].x);
			buffer.encodeINT16asInt(response.monitorInfos[i].y);
			buffer.encodeCARD16(response.monitorInfos[i].widthInPixels);
			buffer.encodeCARD16(response.monitorInfos[i].heightInPixels);
			buffer.encodeCARD32asInt(response.monitorInfos[i].widthInMillimeters);
			buffer.encodeCARD32asInt(response.monitorInfos[i].heightInMillimeters);
			buffer.encodeCARD32asInt(response.monitorInfos[i].output);
		}
	}
	/**
	 * The wrapped reply is held by the base class as response, which the instance methods below
	 * pass to the static ones.
	 */
	public RRGetMonitorsReplyEnvelope(RawRRGetMonitorsReply response, int srcIndex) {
		super(response, srcIndex);
	}
	
	@Override
	public int getSize() {
		return getSize(response);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// The buffer is asked for the total size minus the 8 header bytes. For two monitors that
		// is 88 - 8 = 80, which is 24 + 2 * 28, exactly what the static writeBody writes.
		XByteBuffer X = out.need(getSize() - 8);
		writeBody(response, X);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Uses the same caches as decode, so encoding and decoding for a client must stay in step,
		// reply by reply.
		encode(response, requestCache, clientCache, buffer);
	}
}
