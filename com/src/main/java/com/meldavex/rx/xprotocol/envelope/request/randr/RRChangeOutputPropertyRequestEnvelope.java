/*
 * Reads, writes, compresses and replays the RandR request that sets a property on an output. Its
 * fields are an output XID, property and type atoms, a format of 8, 16 or 32, a mode, an element
 * count, and data held as a byte, short or int array chosen by the format. readBody parses the
 * plain wire form and checks the count against the request length before allocating. writeBody
 * emits the same field order after the header, sized by getSize. encode and decode handle the
 * compressed stream and must visit the fields in the same order with the same caches from
 * clientCache.requestCache, so both ends' cache state stays matched.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRChangeOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;

public final class RRChangeOutputPropertyRequestEnvelope extends XRequestEnvelope<RawRRChangeOutputPropertyRequest> {

	/**
	 * Get the request factory for this request.
	 */
	static public final IRequestFactory<RawRRChangeOutputPropertyRequest> factory = new IRequestFactory<RawRRChangeOutputPropertyRequest>() {

		// Define Opcode
		public OpCode getMajorOpCode() { return OpCode.RANDR; }
		public Enum getMinorOpCode() { return RandROpCode.RRChangeOutputProperty; }
		// The request carries a sequence number but is marked not synchronous.
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }

		// Factory methods
		public RRChangeOutputPropertyRequestEnvelope create(RawRRChangeOutputPropertyRequest request) { return new RRChangeOutputPropertyRequestEnvelope(request); }
		public RRChangeOutputPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int remainingBytes, XByteBuffer source) throws ErrorException {
			return RRChangeOutputPropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, remainingBytes, source);
		}
		public RRChangeOutputPropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer source) {
			return RRChangeOutputPropertyRequestEnvelope.decode(sequenceNumber, request, clientCache, source);
		}

		//////////////////////////////////////////////////////////
		//
		// Translation
		//
		
		public RawRRChangeOutputPropertyRequest translate(RawRRChangeOutputPropertyRequest request, ITranslator translator) {

			RawOUTPUT output;
			RawATOM propertyAtom;
			RawATOM typeAtom;
			
			// Only the output XID and the two atoms are remapped. Format, mode, count and the same
			// data object pass through unchanged, and the client index and sequence number come
			// from the translator.
			int outputXid = translator.translateXID(request.output.xid);
			output = new RawOUTPUT(outputXid);
			int propertyAtomValue = translator.translateAtom(request.propertyAtom.value);
			propertyAtom = new RawATOM(propertyAtomValue);
			int typeAtomValue = translator.translateAtom(request.typeAtom.value);
			typeAtom = new RawATOM(typeAtomValue);
			
			return new RawRRChangeOutputPropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(), output, propertyAtom, typeAtom, request.rawFormat, request.mode, request.dataLength, request.data);
			
		}
	};

	//////////////////////////////////////////////////////////////////////
	//
	// Non static methods
	//

	public int getSize() { return getSize(request); }
	public void writeBody(final OutputBuffer<XByteBuffer> destination) {
		// The 4-byte header counted by getSize is not written here, so only the body size is
		// reserved.
		final int size = getSize(request) - 4;
		final XByteBuffer buffer = destination.need(size);
		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer destination) { encode(request, clientCache, requestCache, destination); }

	//////////////////////////////////////////////////////////////////////
	//
	// Static Methods
	//

	/**
	 * Get the size of the envelope.
	 */
	static public int getSize(RawRRChangeOutputPropertyRequest request) {
		// The fixed part is 24 bytes: 4 for the header, 12 for output, property and type, 4 for
		// format, mode and two pad bytes, and 4 for the count.
		int size = 4 + 3 * 4; // header, output, property, type
		size += 2 + 2; // format, mode, padding
		size += 4; // data length

		// With null data, or a format other than 8, 16 or 32, only the 24 fixed bytes are counted,
		// which matches writeBody writing no list in those cases.
		if (request.data != null) {
			switch(request.rawFormat) {
			  case 8:
			  	size += ((byte[]) request.data).length;
			  	size += XByteBuffer.pad(((byte[]) request.data).length);
			  	break;
			  case 16:
	                size += ((short[]) request.data).length * 2;
	                size += XByteBuffer.pad(((short[]) request.data).length * 2);
	                break;
			  // Int elements already end on a 4-byte boundary, so no pad is added: three ints give
			  // 24 + 12 = 36.
			  case 32:
	                size += ((int[]) request.data).length * 4;
	                break;
			}
		}
		return size;
	}

	/**
	 * Create the request from primitive values.
	 */
	static public RRChangeOutputPropertyRequestEnvelope create(int clientIndex, long sequenceNumber, RawOUTPUT output, RawATOM propertyAtom, RawATOM typeAtom, int rawFormat, byte mode, int dataLength, Serializable data) {
		return new RRChangeOutputPropertyRequestEnvelope(new RawRRChangeOutputPropertyRequest(clientIndex, sequenceNumber, output, propertyAtom, typeAtom, rawFormat, mode, dataLength, data));
	}

	/**
	 * Read the body of the request from a buffer/iostream
	 * @param clientIndex client index of the client that sent the request.
	 * @param sequenceNumber sequence number assigned to the request.
	 * @param remainingBytes request length in 4-byte units, header included
	 * @param source stream to read results from
	 * @return the request.
	 * @throws ErrorException if there is an error parsing the request.
	 */
	static public RRChangeOutputPropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, int remainingBytes, XByteBuffer source) throws ErrorException {

		RawOUTPUT output;
		RawATOM propertyAtom;
		RawATOM typeAtom;
		
		// Body fields are read in the same order writeBody emits them.
		int output_raw = source.getCARD32asInt();
		output = new RawOUTPUT(output_raw);
		int propertyAtom_raw= source.getCARD32asInt();
		propertyAtom = new RawATOM(propertyAtom_raw);
		int typeAtom_raw = source.getCARD32asInt();
		typeAtom = new RawATOM(typeAtom_raw);
		
		int rawFormat = source.getCARD8asInt();
		
		byte mode = source.getCARD8asByte();
		source.skipPAD8(2); // Padding
		
		int dataLength = source.getCARD32asInt();
		// The data is bounded by what the request length allows: remainingBytes is in 4-byte units
		// with the header included, and 24 bytes go to the fixed fields. With remainingBytes 8
		// there are 32 - 24 = 8 data bytes, so format 16 accepts a count of 4 but rejects 5 (10
		// bytes). The long multiply keeps a huge count from overflowing, and a negative count is
		// rejected before any array is allocated.
		if ((rawFormat == 8 || rawFormat == 16 || rawFormat == 32)
				&& (dataLength < 0 || (long) dataLength * (rawFormat / 8) > 4L * remainingBytes - 24)) {
			throw new IllegalArgumentException("Invalid property data length: " + dataLength);
		}
		
		// Any other format value leaves data null, and no list is read.
		Serializable data = null;
		switch(rawFormat){
		case 8:
			data = new byte[dataLength];
			source.getLISTofCARD8asByte((byte[]) data, true);
			break;
		case 16:
			data = new short[dataLength];
			source.getLISTofCARD16asShort((short[]) data, true);
			break;
		case 32:
			data = new int[dataLength];
			source.getLISTofCARD32asInt((int[]) data);
			break;
		}

		return new RRChangeOutputPropertyRequestEnvelope(new RawRRChangeOutputPropertyRequest(clientIndex, sequenceNumber, output, propertyAtom, typeAtom, rawFormat, mode, dataLength, data));
	}

	/**
	 * Write the body of the request to a buffer/iostream
	 * @param request the request
	 * @param destination stream to write request to
	 */
	static public void writeBody(RawRRChangeOutputPropertyRequest request, XByteBuffer destination) {

		// Writes the fields in the order readBody expects. dataLength is written as stored, not
		// taken from the array length.
		destination.putCARD32asInt(request.output.xid);
		destination.putCARD32asInt(request.propertyAtom.value);
		destination.putCARD32asInt(request.typeAtom.value);
		destination.putCARD8asInt(request.rawFormat);
		destination.putCARD8asByte(request.mode);
		destination.putPAD8(2); // Padding
		destination.putCARD32asInt(request.dataLength);

		if (request.data != null) {
			switch(request.rawFormat) {
				case 8:
					destination.putLISTofCARD8asByte((byte[])request.data, true);
					break;
				case 16:
					destination.putLISTofCARD16asShort((short[])request.data, true);
					break;
				case 32:
					destination.putLISTofCARD32asInt((int[])request.data);
					break;
			}
		}
	}

	/**
	 * Read the body of the request from a buffer/iostream
	 * @param sequenceNumber sequence number assigned to the request.
	 * @param clientCache the client's compression cache.
	 * @param source stream to read results from
	 * @return the request.
	 */
	static public RRChangeOutputPropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer source) {

		RawOUTPUT output;
		RawATOM propertyAtom;
		RawATOM typeAtom;
		
		int output_raw = 0x00;
		// A 1-bit flag picks the width. encode sets it only when the XID uses any of its top three
		// bits, so 32 bits are read in that case and 29 bits otherwise.
		int readFlag = source.readLowOrderNBits(1);
		if (readFlag == 1) {
			output_raw = source.decodeCARD32asInt(32);
		} else {
			output_raw = source.decodeCARD32asInt(29);
		}
		output = new RawOUTPUT(output_raw);
		
		// These caches live in the client's requestCache and change with each value passed through
		// them, so decode must consult them in exactly the order encode does.
		int propertyAtom_raw = source.decodeCARD32asInt(clientCache.requestCache.changePropertyPropertyCache, 32, 7);
		propertyAtom = new RawATOM(propertyAtom_raw);
		
		int typeAtom_raw= source.decodeCARD32asInt(clientCache.requestCache.changePropertyTypeCache, 32, 7);
		typeAtom = new RawATOM(typeAtom_raw);
		
		// The format and count caches are looked up by name. The names and sizes here must match
		// the ones encode uses, or the two ends no longer decode the same values.
		int rawFormat = source.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawRRChangeOutputPropertyRequest.rawFormat", 8), 8);
		
		byte mode = source.decodeENUMasByte(PropertyMode.class);
		
		int dataLength = source.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawRRChangeOutputPropertyRequest.dataLength", 0, 6), 32, 6);
		
		Serializable data = null;
		
		// The count is decoded before the data, so each list decoder knows how many elements to
		// read. An unknown format yields null data.
		switch (rawFormat) {
		case 8:
			data = source.decodeLISTofCARD8asByte(dataLength, clientCache.requestCache.changePropertyTextCompressor);
			break;
		case 16:
			data = source.decodeLISTofCARD16asShort(dataLength, clientCache.requestCache.changePropertyData16Cache);
			break;
		case 32:
			data = source.decodeLISTofCARD32asInt(dataLength, clientCache.requestCache.changePropertyData32Cache);
			break;
		}

		return new RRChangeOutputPropertyRequestEnvelope(new RawRRChangeOutputPropertyRequest(clientCache.index, sequenceNumber, output, propertyAtom, typeAtom, rawFormat, mode, dataLength, data));
	}

	/**
	 * Write the body of the request to a buffer/iostream
	 * @param request the request
	 * @param clientCache the client's compression cache.
	 * @param destination stream to write request to
	 */
	static public void encode(RawRRChangeOutputPropertyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer destination) {

		// For example, an XID of 0x00400001 has none of the top three bits set, so a 0 flag and 29
		// bits are sent. For 0x20000001 one of those bits is set, so a 1 flag and the full 32 bits
		// follow.
		if ((request.output.xid & 0xE0000000) != 0) {
			destination.writeLowOrderNBits(1, 1);
			destination.encodeCARD32asInt(request.output.xid, 32);
		} else {
			destination.writeLowOrderNBits(0, 1);
			destination.encodeCARD32asInt(request.output.xid, 29);
		}
		
		destination.encodeCARD32asInt(request.propertyAtom.value, clientCache.requestCache.changePropertyPropertyCache, 32, 7);
		destination.encodeCARD32asInt(request.typeAtom.value, clientCache.requestCache.changePropertyTypeCache, 32, 7);
		destination.encodeCARD8asInt(request.rawFormat, clientCache.requestCache.getByteCache("RawRRChangeOutputPropertyRequest.rawFormat", 8), 8);
		destination.encodeENUMasByte(request.mode, PropertyMode.class);
		destination.encodeCARD32asInt(request.dataLength, clientCache.requestCache.getIntCache("RawRRChangeOutputPropertyRequest.dataLength", 0, 6), 32, 6);
		
		if (request.data != null) {
			// Each format uses its own cache, the same one decode uses for that format.
			switch(request.rawFormat) {
				case 8:
					destination.encodeLISTofCARD8asByte((byte[])request.data, clientCache.requestCache.changePropertyTextCompressor);
					break;
				case 16:
					destination.encodeLISTofCARD16asShort((short[])request.data, clientCache.requestCache.changePropertyData16Cache);
					break;
				case 32:
					destination.encodeLISTofCARD32asInt((int[])request.data, clientCache.requestCache.changePropertyData32Cache);
					break;
			}
		}
	}

	/**
	 * Create a new request header.
	 * @param request the request.
	 */
	public RRChangeOutputPropertyRequestEnvelope(final RawRRChangeOutputPropertyRequest request) { super(request); }

}
