/*
 * Converts the RandR GetCrtcInfo reply between three forms: the raw reply object, its plain wire
 * bytes, and a compact bit stream for the compressed link. The static factory ties the RANDR major
 * and RRGetCrtcInfo minor opcode to create, readBody and decode. readBody and writeBody mirror
 * each other over an XByteBuffer. decode and encode mirror each other over the bit stream and
 * share a timestamp cache held in the client's forwarder state. Each instance method hands the
 * wrapped reply to the static method of the same name.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcInfoReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/** XRandR library, XRRGetCrtcInfoReply
 */
public final class RRGetCrtcInfoReplyEnvelope extends XReplyEnvelope<RawRRGetCrtcInfoReply> {
	public static final IReplyFactory<RawRRGetCrtcInfoReply> factory = new IReplyFactory<RawRRGetCrtcInfoReply>() {
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}
		public Enum getMinorOpCode() {
			return RandROpCode.RRGetCrtcInfo;
		}
		public RRGetCrtcInfoReplyEnvelope create(int serverIndex, RawRRGetCrtcInfoReply response) {
			return new RRGetCrtcInfoReplyEnvelope(response, serverIndex);
		}
		// data carries the reply's status byte, which readBody keeps as the status field.
		public RRGetCrtcInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long seqno, int size, XByteBuffer input) {
			return RRGetCrtcInfoReplyEnvelope.readBody(serverIndex, clientIndex, data, seqno, size, input);
		}
		public RRGetCrtcInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState state, XDecodeBuffer input) {
			return RRGetCrtcInfoReplyEnvelope.decode(serverIndex, request, state, input);
		}
	};
	
	/**
	 * Full reply size in bytes: 32 for the header and fixed fields, plus 4 per entry in each list;
	 * for example 2 outputs and 3 possible outputs give 32 + 8 + 12 = 52.
	 */
	public static int getSize(RawRRGetCrtcInfoReply response) {
		int size = 32;
		size += 4 * response.outputs.length;
		size += 4 * response.possibleOutputs.length;
		return size;
	}

	/**
	 * Builds the raw reply from the field values as given and wraps it for serverIndex; nothing
	 * checks that nOutputs and nPossibleOutputs match the array lengths.
	 */
	public static RRGetCrtcInfoReplyEnvelope create(int serverIndex, int clientIndex, long seqno, int status,
			RawTIMESTAMP timestamp, int x, int y, int width, int height, RawMODE mode,
			RawROTATION currentRotation, RawROTATION possibleRotations, int nOutputs, int nPossibleOutputs,
			RawOUTPUT[] outputs, RawOUTPUT[] possibleOutputs) {
		RawRRGetCrtcInfoReply request = 
				new RawRRGetCrtcInfoReply(clientIndex, seqno, status, timestamp, x, y, width, height, mode, currentRotation, possibleRotations, nOutputs, nPossibleOutputs, outputs, possibleOutputs);
		RRGetCrtcInfoReplyEnvelope envelope = new RRGetCrtcInfoReplyEnvelope(request, serverIndex);
		return envelope;
	}

	/**
	 * Reads the body fields in the order writeBody writes them. The status comes from the header's
	 * data byte, masked with 0xFF so a byte of -1 becomes 255 rather than a negative int.
	 */
	public static RRGetCrtcInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long seqno, int size, XByteBuffer input) {
		int status = data & 0xFF;
		int timestampValue = input.getCARD32asInt();
		RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);
		// x and y are read signed, width and height unsigned.
		int x = input.getINT16asInt();
		int y = input.getINT16asInt();
		int width = input.getCARD16();
		int height = input.getCARD16();
		int modeValue = input.getCARD32asInt();
		RawMODE mode = new RawMODE(modeValue);
		int currentRotationValue = input.getCARD16();
		RawROTATION currentRotation = new RawROTATION(currentRotationValue);
		int possibleRotationsValue = input.getCARD16();
		RawROTATION possibleRotations = new RawROTATION(possibleRotationsValue);
		int nOutputs = input.getCARD16();
		int nPossibleOutputs = input.getCARD16();
		// A count of zero gives an empty array and reads nothing from the list.
		RawOUTPUT[] outputs = new RawOUTPUT[nOutputs];
		int outputValue;
		// Read all outputs as one byte array only if number of outputs are >= 21
		if (outputs.length >= 21) {
			// The bulk path takes all 4 * n bytes in one get and assembles each value itself in
			// the buffer's byte order.
			int idx = 0;
			byte[] bytes = new byte[4*outputs.length];
			input.get(bytes);
			if (input.order() == ByteOrder.LITTLE_ENDIAN) {
				// Little-endian puts the lowest byte first. Java evaluates operands left to right,
				// so the four idx++ reads take the bytes in order; for example 01 02 00 00 gives
				// 0x0201 = 513.
				for (int i=0; i < outputs.length; i++) {
					// OUTPUT outputs<> - unsigned int
					outputValue =  (bytes[idx++] & 0xff) | ((bytes[idx++] & 0xff) << 8) | ((bytes[idx++] & 0xff) << 16) | ((bytes[idx++] & 0xff) << 24);
					outputs[i] = new RawOUTPUT(outputValue);
				}				
			} else {
				// Big-endian puts the highest byte first, so 01 02 00 00 gives 0x01020000.
				for (int i=0; i < outputs.length; i++) {
					// OUTPUT outputs<> - unsigned int
					outputValue =  ((bytes[idx++] & 0xff) << 24) | ((bytes[idx++] & 0xff) << 16) | ((bytes[idx++] & 0xff) << 8) | (bytes[idx++] & 0xff);
					outputs[i] = new RawOUTPUT(outputValue);
				}				
			}
		} else {
			// Lists of fewer than 21 entries are read one CARD32 at a time.
			for (int i=0; i < outputs.length; i++) {
				// OUTPUT outputs<> - unsigned int
				outputValue = input.getCARD32asInt();
				outputs[i] = new RawOUTPUT(outputValue);
			}
		}
		// possibleOutputs follows the outputs list directly and uses the same two read paths.
		RawOUTPUT[] possibleOutputs = new RawOUTPUT[nPossibleOutputs];
		// Read all outputs as one byte array only if number of outputs are >= 21
		if (possibleOutputs.length >= 21) {
			int idx = 0;
			byte[] bytes = new byte[4*possibleOutputs.length];
			input.get(bytes);
			if (input.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i < possibleOutputs.length; i++) {
					// OUTPUT possibleOutputs<> - unsigned int
					outputValue =  (bytes[idx++] & 0xff) | ((bytes[idx++] & 0xff) << 8) | ((bytes[idx++] & 0xff) << 16) | ((bytes[idx++] & 0xff) << 24);
					possibleOutputs[i] = new RawOUTPUT(outputValue);
				}				
			} else {
				for (int i=0; i < possibleOutputs.length; i++) {
					// OUTPUT possibleOutputs<> - unsigned int
					outputValue =  ((bytes[idx++] & 0xff) << 24) | ((bytes[idx++] & 0xff) << 16) | ((bytes[idx++] & 0xff) << 8) | (bytes[idx++] & 0xff);
					possibleOutputs[i] = new RawOUTPUT(outputValue);
				}				
			}
		} else {
			for (int i=0; i < possibleOutputs.length; i++) {
				// OUTPUT possibleOutputs<> - unsigned int
				outputValue = input.getCARD32asInt();
				possibleOutputs[i] = new RawOUTPUT(outputValue);
			}
		}
		// The stored counts are the ones read from the wire, and each array has exactly that many
		// entries.
		RawRRGetCrtcInfoReply response =
				new RawRRGetCrtcInfoReply(clientIndex, seqno, status, timestamp, x, y, width, height, mode, currentRotation, possibleRotations, nOutputs, nPossibleOutputs, outputs, possibleOutputs);
		RRGetCrtcInfoReplyEnvelope envelope = new RRGetCrtcInfoReplyEnvelope(response, serverIndex);
		return envelope;
	}
	
	/**
	 * Writes the 24 fixed body bytes and then both lists, in the order readBody reads them. The
	 * count fields come from nOutputs and nPossibleOutputs, while the lists and getSize use the
	 * array lengths, so a reader parses the lists correctly only when the two agree.
	 */
	public static void writeBody(RawRRGetCrtcInfoReply response, XByteBuffer output) {
		output.putCARD32asInt(response.timestamp.value);
		output.putINT16asInt(response.x);
		output.putINT16asInt(response.y);
		output.putCARD16(response.width);
		output.putCARD16(response.height);
		output.putCARD32asInt(response.mode.xid);
		output.putCARD16(response.currentRotation.rotation);
		output.putCARD16(response.possibleRotations.rotation);
		output.putCARD16(response.nOutputs);
		output.putCARD16(response.nPossibleOutputs);
		// Write all outputs as one byte array only if number of outputs are >= 21
		if (response.outputs.length >= 21) {
			// Each xid is split with shifts and a byte cast that keeps the low 8 bits; 0x12345678
			// becomes 78 56 34 12 when little-endian and 12 34 56 78 otherwise.
			int idx = 0;
			byte[] bytes = new byte[4*response.outputs.length];
			if (output.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i < response.outputs.length; i++) {
					bytes[idx++] = (byte)response.outputs[i].xid;
					bytes[idx++] = (byte)(response.outputs[i].xid >> 8);
					bytes[idx++] = (byte)(response.outputs[i].xid >> 16);
					bytes[idx++] = (byte)(response.outputs[i].xid >> 24);
				}
			} else {
				for (int i=0; i < response.outputs.length; i++) {
					bytes[idx++] = (byte)(response.outputs[i].xid >> 24);
					bytes[idx++] = (byte)(response.outputs[i].xid >> 16);
					bytes[idx++] = (byte)(response.outputs[i].xid >> 8);
					bytes[idx++] = (byte)response.outputs[i].xid;				
				}
			}
			// A single put writes the whole 4 * n byte block.
			output.put(bytes);
		} else {
			for (int i=0; i < response.outputs.length; i++) {
				output.putCARD32asInt(response.outputs[i].xid);
			}
		}
		// Write all outputs as one byte array only if number of outputs are >= 21
		if (response.possibleOutputs.length >= 21) {
			// possibleOutputs follows the same 21-entry rule and byte layout as outputs.
			int idx = 0;
			byte[] bytes = new byte[4*response.possibleOutputs.length];
			if (output.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i < response.possibleOutputs.length; i++) {
					bytes[idx++] = (byte)response.possibleOutputs[i].xid;
					bytes[idx++] = (byte)(response.possibleOutputs[i].xid >> 8);
					bytes[idx++] = (byte)(response.possibleOutputs[i].xid >> 16);
					bytes[idx++] = (byte)(response.possibleOutputs[i].xid >> 24);
				}
			} else {
				for (int i=0; i < response.possibleOutputs.length; i++) {
					bytes[idx++] = (byte)(response.possibleOutputs[i].xid >> 24);
					bytes[idx++] = (byte)(response.possibleOutputs[i].xid >> 16);
					bytes[idx++] = (byte)(response.possibleOutputs[i].xid >> 8);
					bytes[idx++] = (byte)response.possibleOutputs[i].xid;				
				}
			}
			output.put(bytes);
		} else {
			for (int i=0; i < response.possibleOutputs.length; i++) {
				output.putCARD32asInt(response.possibleOutputs[i].xid);
			}
		}
	}

	/**
	 * Reads the fields in exactly the order and widths that encode writes them; if one side
	 * changes and the other does not, every later value in the stream is misread. The timestamp
	 * goes through the timestamp cache in the client's shared response cache, so both ends must
	 * feed that cache the same values in the same order.
	 */
	public static RRGetCrtcInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState state, XDecodeBuffer input) {
		int status = input.decodeENUMasInt(ConfigStatusType.class);
		int timestampValue = input.decodeCARD32asInt(state.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);
		int x = input.decodeINT16asInt();
		int y = input.decodeINT16asInt();
		int width = input.decodeCARD16();
		int height = input.decodeCARD16();
		// MODE mode
		RawMODE mode;
		// A 1-bit flag picks the width: 1 means a full 32-bit mode follows, 0 means the top three
		// bits were zero and only 29 bits follow.
		if (input.readLowOrderNBits(1) == 1) {
			int modeValue = input.decodeCARD32asInt(32);
			mode = new RawMODE(modeValue);
		}
		else {
			int modeValue = input.decodeCARD32asInt(29);
			mode = new RawMODE(modeValue);
		}
		// ROTATION currentRotation
		RawROTATION currentRotation;
		// A flagged rotation uses 16 bits; an unflagged one uses 6.
		if (input.readLowOrderNBits(1) == 1) {
			int currentRotationValue = input.decodeCARD16(16);
			currentRotation = new RawROTATION(currentRotationValue);
		}
		else {
			int currentRotationValue = input.decodeCARD16(6);
			currentRotation = new RawROTATION(currentRotationValue);
		}
		// ROTATION possibleRotations
		RawROTATION possibleRotation;
		if (input.readLowOrderNBits(1) == 1) {
			int possibleRotationValue = input.decodeCARD16(16);
			possibleRotation = new RawROTATION(possibleRotationValue);
		}
		else {
			int possibleRotationValue = input.decodeCARD16(6);
			possibleRotation = new RawROTATION(possibleRotationValue);
		}
		// The counts come before the lists and set the array sizes below.
		int nOutputs = input.decodeCARD16();
		int nPossibleOutputs = input.decodeCARD16();
		// OUTPUT outputs<>
		RawOUTPUT[] outputs = new RawOUTPUT[nOutputs];
		for (int i=0; i < outputs.length; i++) {
			if (input.readLowOrderNBits(1) == 1) {
				int outputValue = input.decodeCARD32asInt(32);
				outputs[i] = new RawOUTPUT(outputValue);
			} else {
				int outputValue = input.decodeCARD32asInt(29);
				outputs[i] = new RawOUTPUT(outputValue);
			}
		}
		// OUTPUT possibleOutputs<>
		RawOUTPUT[] possibleOutputs = new RawOUTPUT[nPossibleOutputs];
		for (int i=0; i < possibleOutputs.length; i++) {
			if (input.readLowOrderNBits(1) == 1) {
				int outputValue = input.decodeCARD32asInt(32);
				possibleOutputs[i] = new RawOUTPUT(outputValue);
			} else {
				int outputValue = input.decodeCARD32asInt(29);
				possibleOutputs[i] = new RawOUTPUT(outputValue);
			}
		}
		// Client index and sequence number come from the forwarder state and the queued request
		// entry, not from the stream.
		RawRRGetCrtcInfoReply response =
				new RawRRGetCrtcInfoReply(state.index, request.sequenceNumber, status, timestamp, x, y, width, height, mode, currentRotation, possibleRotation, nOutputs, nPossibleOutputs, outputs, possibleOutputs);
		RRGetCrtcInfoReplyEnvelope envelope = new RRGetCrtcInfoReplyEnvelope(response, serverIndex);
		return envelope;
	}
	
	/**
	 * Writes the compact form that decode expects. Every xid and rotation gets a 1-bit flag that
	 * picks a short or full width.
	 */
	public static void encode(RawRRGetCrtcInfoReply response, SequenceNumberQueueEntry request, ForwarderClientState state, XEncodeBuffer output) {
		output.encodeENUMasInt(response.status, ConfigStatusType.class);
		output.encodeCARD32asInt(response.timestamp.value, state.responseCache.commonCache.timestampCache, 32);
		output.encodeINT16asInt(response.x);
		output.encodeINT16asInt(response.y);
		output.encodeCARD16(response.width);
		output.encodeCARD16(response.height);
		// MODE mode
		if ((response.mode.xid & 0xE0000000) != 0) {
			// If any of the top three bits is set (mask 0xE0000000), all 32 bits are needed;
			// otherwise 29 suffice. For example, xid 0x00400001 costs 1 + 29 = 30 bits instead of
			// 33.
			output.writeLowOrderNBits(1, 1);
			output.encodeCARD32asInt(response.mode.xid, 32);
		} else {
			output.writeLowOrderNBits(0, 1);
			output.encodeCARD32asInt(response.mode.xid, 29);
		}
		// ROTATION currentRotation
		if ((response.currentRotation.rotation & 0xFFFFFFC0) != 0) {
			// Mask 0xFFFFFFC0 tests for any bit worth 64 or more: a rotation of 1 costs 1 + 6
			// bits, and one with bit 6 set costs 1 + 16.
			output.writeLowOrderNBits(1, 1);
			output.encodeCARD16(response.currentRotation.rotation, 16);
		} else {
			output.writeLowOrderNBits(0, 1);
			output.encodeCARD16(response.currentRotation.rotation, 6);
		}
		// ROTATION possibleRotations
		if ((response.possibleRotations.rotation & 0xFFFFFFC0) != 0) {
			output.writeLowOrderNBits(1, 1);
			output.encodeCARD16(response.possibleRotations.rotation, 16);
		} else {
			output.writeLowOrderNBits(0, 1);
			output.encodeCARD16(response.possibleRotations.rotation, 6);
		}
		// decode sizes its arrays from these counts and then reads that many entries, while the
		// loops below write the array lengths, so the counts and lengths must be equal to keep the
		// stream aligned.
		output.encodeCARD16(response.nOutputs);
		output.encodeCARD16(response.nPossibleOutputs);
		// OUTPUT outputs<>
		for (int i=0; i < response.outputs.length; i++) {
			// OUTPUT output
			if ((response.outputs[i].xid & 0xE0000000) != 0) {
				// Each output repeats the flag-and-width rule used for mode.
				output.writeLowOrderNBits(1, 1);
				output.encodeCARD32asInt(response.outputs[i].xid, 32);
			}
			else {
				output.writeLowOrderNBits(0, 1);
				output.encodeCARD32asInt(response.outputs[i].xid, 29);
			}
		}
		// OUTPUT possibleOutputs<>
		for (int i=0; i < response.possibleOutputs.length; i++) {
			// OUTPUT output
			if ((response.possibleOutputs[i].xid & 0xE0000000) != 0) {
				output.writeLowOrderNBits(1, 1);
				output.encodeCARD32asInt(response.possibleOutputs[i].xid, 32);
			}
			else {
				output.writeLowOrderNBits(0, 1);
				output.encodeCARD32asInt(response.possibleOutputs[i].xid, 29);
			}
		}
	}
	
	/**
	 * The superclass stores the reply; the response field used below is inherited from it.
	 */
	public RRGetCrtcInfoReplyEnvelope(RawRRGetCrtcInfoReply request, int serverIndex) {
		super(request, serverIndex);
	}

	@Override
	public int getSize() {
		return RRGetCrtcInfoReplyEnvelope.getSize(response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves the body size, which is getSize minus the 8-byte header (24 bytes when both
		// lists are empty), and writes into the buffer that need returns.
		XByteBuffer output = buffer.need(getSize() - 8);
		RRGetCrtcInfoReplyEnvelope.writeBody(response, output);
	}

	@Override
	public void encode(SequenceNumberQueueEntry request, ForwarderClientState state, XEncodeBuffer output) {
		RRGetCrtcInfoReplyEnvelope.encode(response, request, state, output);
	}
}
