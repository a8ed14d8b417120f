/*
 * Converts the RandR GetScreenInfo reply between its raw form and two encodings: the plain wire
 * layout, read by readBody and written by writeBody, and the compressed stream, read by decode and
 * written by encode. The anonymous factory ties this type to the RANDR major opcode and the
 * RRGetScreenInfo minor opcode, and hands each call to the static method of the same name. getSize
 * gives the full reply size. writeBody sizes its buffer from it, and encode derives from it the
 * length it writes first. decode must read the fields in exactly the order and widths that encode
 * writes them, including the one-bit flags and the shared caches, or every later value is misread.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawREFRESH_RATES;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSCREEN_SIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawSIZE_ID;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetScreenInfoReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * An instance holds one reply in the inherited response field, and its instance methods pass that
 * reply to the static methods below.
 */
public final class RRGetScreenInfoReplyEnvelope extends XReplyEnvelope<RawRRGetScreenInfoReply> {

	/**
	 * readBody gets detail and length passed through, because the detail byte carries
	 * setOfRotations and length decides whether refresh rates are read.
	 */
	public static final IReplyFactory<RawRRGetScreenInfoReply> factory = new IReplyFactory<RawRRGetScreenInfoReply>() {
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}

		public Enum getMinorOpCode() {
			return RandROpCode.RRGetScreenInfo;
		}

		public RRGetScreenInfoReplyEnvelope create(int serverIndex, RawRRGetScreenInfoReply obj) {
			return new RRGetScreenInfoReplyEnvelope(obj, serverIndex);
		}

		@Override
		public RRGetScreenInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			return RRGetScreenInfoReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
		}

		public RRGetScreenInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RRGetScreenInfoReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	/**
	 * Adds to the 32-byte fixed part 8 bytes per screen size, 2 per refresh-rate count, 2 per rate
	 * and 2 per pad entry. For example, two screen sizes with three rates each and no pad give 32
	 * + 16 + 4 + 12 = 64. It counts what the arrays hold, not nScreenSizes or nRateEntries.
	 */
	public static int getSize(RawRRGetScreenInfoReply obj) {
		int result = 0x20;
		// screenSizes
		result += 8 * obj.screenSizes.length;

		// refreshRates
		result += 2 * obj.refreshRates.length;
		for (RawREFRESH_RATES obj2 : obj.refreshRates) {
			result += 2 * obj2.rates.length;
		}

		// refreshRatesPad
		result += 2 * obj.refreshRatesPad.length;

		return result;
	}

	/**
	 * The count arguments are stored as given. getSize and both write paths go by the array
	 * lengths, so callers must keep the counts and the arrays in step.
	 */
	public static RRGetScreenInfoReplyEnvelope create(
			int serverIndex, int clientIndex, long sequenceNumber, int setOfRotations, RawWINDOW root, RawTIMESTAMP timestamp,
			RawTIMESTAMP configurationTimestamp, int nScreenSizes, RawSIZE_ID currentSizeIndex, RawROTATION currentRotation,
			int currentRate, int nRateEntries, RawSCREEN_SIZE[] screenSizes, RawREFRESH_RATES[] refreshRates, int[] refreshRatesPad) {
		RawRRGetScreenInfoReply obj = new RawRRGetScreenInfoReply(
				clientIndex, sequenceNumber, setOfRotations, root, timestamp, configurationTimestamp, 
				nScreenSizes, currentSizeIndex, currentRotation, currentRate, nRateEntries, 
				screenSizes, refreshRates, refreshRatesPad);
		return new RRGetScreenInfoReplyEnvelope(obj, serverIndex);
	}

	/**
	 * setOfRotations comes from the reply's detail byte and is masked with 0xFF, so a negative
	 * byte becomes its unsigned value from 0 to 255. The buffer must be positioned at root.
	 */
	public static RRGetScreenInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
		int setOfRotations = detail & 0xFF;
		// root
		int xid = (int) buffer.getCARD32asInt();
		final RawWINDOW root = new RawWINDOW(xid);
		// timestamp
		int timestampValue = buffer.getCARD32asInt();
		final RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);
		// configurationTimestamp
		int configurationTimestampValue = buffer.getCARD32asInt();
		final RawTIMESTAMP configurationTimestamp = new RawTIMESTAMP(configurationTimestampValue);
		// nScreenSizes
		int nScreenSizes = buffer.getCARD16();
		// currentSizeIndex
		int sizeID = buffer.getCARD16();
		final RawSIZE_ID currentSizeIndex = new RawSIZE_ID(sizeID);
		// currentRotation
		int rotation = buffer.getCARD16();
		final RawROTATION currentRotation = new RawROTATION(rotation);
		// currentRate
		int currentRate = buffer.getCARD16();
		// nRateEntries
		int nRateEntries = buffer.getCARD16();
		// pad1
		buffer.skipPAD8(2);

		// screenSizes
		// Six or more entries are read in one bulk copy and decoded by hand
		final RawSCREEN_SIZE[] screenSizes = new RawSCREEN_SIZE[nScreenSizes];
		// Each entry is 8 bytes holding four CARD16 values, decoded in the buffer's own byte
		// order. Counts below six go through getCARD16 one value at a time and give the same
		// result.
		if (screenSizes.length >= 6) {
			int index = 0;
			byte read[] = new byte[8 * screenSizes.length];
			buffer.get(read);
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i = 0; i < screenSizes.length; i++) {
					// Low byte first: the bytes 0x20 0x03 give 0x0320 = 800.
					int widthInPixels = (read[index++] & 0xff) | ((read[index++] & 0xff) << 8);
					int heightInPixels = (read[index++] & 0xff) | ((read[index++] & 0xff) << 8);
					int widthInMillimeters = (read[index++] & 0xff) | ((read[index++] & 0xff) << 8);
					int heightInMillimeters = (read[index++] & 0xff) | ((read[index++] & 0xff) << 8);

					screenSizes[i] = new RawSCREEN_SIZE(widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters);
				}
			} else {
				for (int i = 0; i < screenSizes.length; i++) {
					// High byte first: the bytes 0x03 0x20 give the same 800.
					int widthInPixels = ((read[index++] & 0xff) << 8) | (read[index++] & 0xff);
					int heightInPixels = ((read[index++] & 0xff) << 8) | (read[index++] & 0xff);
					int widthInMillimeters = ((read[index++] & 0xff) << 8) | (read[index++] & 0xff);
					int heightInMillimeters = ((read[index++] & 0xff) << 8) | (read[index++] & 0xff);
					screenSizes[i] = new RawSCREEN_SIZE(widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters);
				}
			}
		} else {
			for (int i = 0; i < screenSizes.length; i++) {
				int widthInPixels = buffer.getCARD16();
				int heightInPixels = buffer.getCARD16();
				int widthInMillimeters = buffer.getCARD16();
				int heightInMillimeters = buffer.getCARD16();
				screenSizes[i] = new RawSCREEN_SIZE(widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters);
			}
		}

		// refreshRates
		final RawREFRESH_RATES[] refreshRates = new RawREFRESH_RATES[(length - (2 * nScreenSizes)) > 0 ? nScreenSizes : 0];
		// One block per screen size is read, and only when length exceeds 2 * nScreenSizes;
		// otherwise the array is empty and nothing more is consumed. Each block is a CARD16 count
		// followed by that many CARD16 rates.
		for (int i = 0; i < refreshRates.length; i++) {
			int nRates = buffer.getCARD16();
			short[] rates = new short[nRates];
			buffer.getLISTofCARD16asShort(rates);
			refreshRates[i] = new RawREFRESH_RATES(nRates, rates);
		}
		
		// refreshRatesPad
		final int[] refreshRatesPad = new int[(length - (2 * nScreenSizes)) > 0 ? (nRateEntries % 2) : 0];
		// Holds one CARD16 when nRateEntries is odd (7 gives one, 8 gives none), and none at all
		// when the refresh-rate blocks were skipped.
		buffer.getLISTofCARD16(refreshRatesPad);

		RawRRGetScreenInfoReply obj = new RawRRGetScreenInfoReply(
				clientIndex, sequenceNumber, setOfRotations, root, timestamp, configurationTimestamp, 
				nScreenSizes, currentSizeIndex, currentRotation, currentRate, nRateEntries, 
				screenSizes, refreshRates, refreshRatesPad);
		return new RRGetScreenInfoReplyEnvelope(obj, serverIndex);
	}

	/**
	 * Mirrors readBody from root onward; setOfRotations and the length are not written here. The
	 * two pad bytes after nRateEntries put screenSizes at the offset readBody expects.
	 */
	public static void writeBody(RawRRGetScreenInfoReply obj, XByteBuffer buffer) {
		buffer.putCARD32asInt(obj.root.xid);
		buffer.putCARD32asInt(obj.timestamp.value);
		buffer.putCARD32asInt(obj.configurationTimestamp.value);
		buffer.putCARD16(obj.nScreenSizes);
		buffer.putCARD16(obj.currentSizeIndex.sizeID);
		buffer.putCARD16(obj.currentRotation.rotation);
		buffer.putCARD16(obj.currentRate);
		buffer.putCARD16(obj.nRateEntries);
		buffer.putPAD8(0x02);

		// Six or more entries are encoded by hand and written in one bulk copy
		if (obj.screenSizes.length >= 6) {
			int index = 0;
			// The byte cast keeps the low 8 bits and >> 8 supplies the high byte, so only the low
			// 16 bits of each value reach the output, as a CARD16 holds.
			byte write[] = new byte[8 * obj.screenSizes.length];

			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i = 0; i < obj.screenSizes.length; i++) {
					write[index++] = (byte)(obj.screenSizes[i].widthInPixels);
					write[index++] = (byte)(obj.screenSizes[i].widthInPixels >> 8);
					write[index++] = (byte)(obj.screenSizes[i].heightInPixels);
					write[index++] = (byte)(obj.screenSizes[i].heightInPixels >> 8);
					write[index++] = (byte)(obj.screenSizes[i].widthInMillimeters);
					write[index++] = (byte)(obj.screenSizes[i].widthInMillimeters >> 8);
					write[index++] = (byte)(obj.screenSizes[i].heightInMillimeters);
					write[index++] = (byte)(obj.screenSizes[i].heightInMillimeters >> 8);
				}
			} else {
				for (int i = 0; i < obj.screenSizes.length; i++) {
					write[index++] = (byte)(obj.screenSizes[i].widthInPixels >> 8);
					write[index++] = (byte)(obj.screenSizes[i].widthInPixels);
					write[index++] = (byte)(obj.screenSizes[i].heightInPixels >> 8);
					write[index++] = (byte)(obj.screenSizes[i].heightInPixels);
					write[index++] = (byte)(obj.screenSizes[i].widthInMillimeters >> 8);
					write[index++] = (byte)(obj.screenSizes[i].widthInMillimeters);
					write[index++] = (byte)(obj.screenSizes[i].heightInMillimeters >> 8);
					write[index++] = (byte)(obj.screenSizes[i].heightInMillimeters);
				}
			}

			buffer.put(write);
		} else {
			for (int i = 0; i < obj.screenSizes.length; i++) {
				buffer.putCARD16(obj.screenSizes[i].widthInPixels);
				buffer.putCARD16(obj.screenSizes[i].heightInPixels);
				buffer.putCARD16(obj.screenSizes[i].widthInMillimeters);
				buffer.putCARD16(obj.screenSizes[i].heightInMillimeters);
			}
		}
		// Writes every block the array holds, without the length check that readBody applies, and
		// then the pad entries.
		for (int i = 0; i < obj.refreshRates.length; i++) {
			buffer.putCARD16(obj.refreshRates[i].nRates);
			buffer.putLISTofCARD16asShort(obj.refreshRates[i].rates);
		}
		buffer.putLISTofCARD16(obj.refreshRatesPad);
	}

	/**
	 * length is the value that encode derived from getSize: the bytes past the 32-byte fixed part
	 * divided by four. So 2 * nScreenSizes is the number of four-byte units the 8-byte screen
	 * sizes take, and a larger length means refresh-rate data follows. Both timestamps share one
	 * cache and are read in encode's order. The stream holds no pad bytes.
	 */
	public static RRGetScreenInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		final int length = (int) buffer.decodeLength();
		int setOfRotations = buffer.decodeCARD8asInt();

		// A one-bit flag picks the width, 1 for 32 bits and 0 for 29 bits, as encode chose it from
		// the top three bits of the xid. Both widths go through the same window cache.
		int rootXid = (buffer.readLowOrderNBits(1) == 1)
				? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
				: buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		final RawWINDOW root = new RawWINDOW(rootXid);

		// timestamp
		int timestampValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);

		// configurationTimestamp
		int configurationTimestampValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP configurationTimestamp = new RawTIMESTAMP(configurationTimestampValue);

		// nScreenSizes
		int nScreenSizes = buffer.decodeCARD16();

		// currentSizeIndex
		int sizeIDValue = buffer.decodeCARD16();
		final RawSIZE_ID currentSizeIndex = new RawSIZE_ID(sizeIDValue);

		// currentRotation
		int currentRotationValue = (buffer.readLowOrderNBits(1) == 1)
				? buffer.decodeCARD16(16)
				: buffer.decodeCARD16(6);
		final RawROTATION currentRotation = new RawROTATION(currentRotationValue);

		// currentRate
		int currentRate = buffer.decodeCARD16();

		// nRateEntries
		int nRateEntries = buffer.decodeCARD16();

		// screenSizes
		final RawSCREEN_SIZE[] screenSizes = new RawSCREEN_SIZE[nScreenSizes];
		// Unlike readBody, screen sizes here are always read one CARD16 at a time, whatever the
		// count.
		for (int i = 0; i < screenSizes.length; i++) {
			int widthInPixels = buffer.decodeCARD16();
			int heightInPixels = buffer.decodeCARD16();
			int widthInMillimeters = buffer.decodeCARD16();
			int heightInMillimeters = buffer.decodeCARD16();
			screenSizes[i] = new RawSCREEN_SIZE(widthInPixels, heightInPixels, widthInMillimeters, heightInMillimeters);
		}

		// refreshRates
		final RawREFRESH_RATES[] refreshRates = new RawREFRESH_RATES[(length - (2 * nScreenSizes)) > 0 ? nScreenSizes : 0];
		for (int i = 0; i < refreshRates.length; i++) {
			int nRates = buffer.decodeCARD16();
			short[] rates = buffer.decodeLISTofCARD16asShort(nRates);
			refreshRates[i] = new RawREFRESH_RATES(nRates, rates);
		}

		// refreshRatesPad
		final int[] refreshRatesPad = buffer.decodeLISTofCARD16((length - (2 * nScreenSizes)) > 0 ? (nRateEntries % 2) : 0);

		// The client index and sequence number come from the caches, not from the stream.
		RawRRGetScreenInfoReply obj = new RawRRGetScreenInfoReply(
				clientCache.index, requestCache.sequenceNumber, setOfRotations, root, timestamp, 
				configurationTimestamp, nScreenSizes, currentSizeIndex, currentRotation, currentRate, 
				nRateEntries, screenSizes, refreshRates, refreshRatesPad);
		return new RRGetScreenInfoReplyEnvelope(obj, serverIndex);
	}

	public static void encode(RawRRGetScreenInfoReply obj, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Counts four-byte units past the 32-byte fixed part, so a 64-byte reply gives (64 - 32)
		// >> 2 = 8. decode compares this value with 2 * nScreenSizes to decide whether
		// refresh-rate data follows.
		int length = (getSize(obj) - 0x20) >> 2;
		buffer.encodeLength(length);
		buffer.encodeCARD8asInt(obj.setOfRotations);

		// Any of the top three bits forces the 32-bit form. Otherwise 29 bits suffice: 0x00400001,
		// for example, goes as flag 0 plus 29 bits.
		if ((obj.root.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(obj.root.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(obj.root.xid, clientCache.responseCache.windowCache, 29);
		}

		// timestamp
		buffer.encodeCARD32asInt(obj.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);

		// configurationTimestamp
		buffer.encodeCARD32asInt(obj.configurationTimestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);

		// nScreenSizes
		buffer.encodeCARD16(obj.nScreenSizes);

		// currentSizeIndex
		buffer.encodeCARD16(obj.currentSizeIndex.sizeID);

		// currentRotation
		if ((obj.currentRotation.rotation & 0xffffffc0) != 0) {
			// Reached when a bit above the low six is set, as in rotation 0x40; flag 1 tells
			// decode to read 16 bits. Values from 0 to 63 take the else branch and use 6 bits.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD16(obj.currentRotation.rotation, 16);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD16(obj.currentRotation.rotation, 6);
		}

		// currentRate
		buffer.encodeCARD16(obj.currentRate);

		// nRateEntries
		buffer.encodeCARD16(obj.nRateEntries);

		// screenSizes
		for (int i = 0; i < obj.screenSizes.length; i++) {
			buffer.encodeCARD16(obj.screenSizes[i].widthInPixels);
			buffer.encodeCARD16(obj.screenSizes[i].heightInPixels);
			buffer.encodeCARD16(obj.screenSizes[i].widthInMillimeters);
			buffer.encodeCARD16(obj.screenSizes[i].heightInMillimeters);
		}

		// refreshRates
		for (int i = 0; i < obj.refreshRates.length; i++) {
			// decode reads back nScreenSizes blocks, not the array length, so this array must have
			// nScreenSizes entries for the stream to stay aligned.
			buffer.encodeCARD16(obj.refreshRates[i].nRates);
			buffer.encodeLISTofCARD16asShort(obj.refreshRates[i].rates);
		}

		// refreshRatesPad
		buffer.encodeLISTofCARD16(obj.refreshRatesPad);
	}

	public RRGetScreenInfoReplyEnvelope(RawRRGetScreenInfoReply obj, int serverIndex) {
		super(obj, serverIndex);
	}

	/**
	 * Recomputed from the arrays on every call.
	 */
	public int getSize() {
		return getSize(response);
	}

	public void writeBody(OutputBuffer<XByteBuffer> buf) {
		// The first 8 bytes of the reply are not produced by writeBody, so only the rest is
		// requested; a 64-byte reply needs 56.
		final int length = getSize() - 8;

		XByteBuffer bb = buf.need(length);

		writeBody(response, bb);
	}

	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
