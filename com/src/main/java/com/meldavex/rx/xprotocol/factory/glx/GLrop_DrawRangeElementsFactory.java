/*
 * Converts the DrawRangeElements GLX render command between its byte form and a
 * RawGLrop_DrawRangeElements object. readBody and writeBody handle the plain XByteBuffer form, and
 * decode and encode handle the compressor's stream. The body holds 8 pad bytes (raw form only),
 * then six 32-bit header words, then narrays 20-byte array-info records, then an opaque data
 * block, and last count indices whose width follows type. checkLengths runs in both read paths
 * before any array is sized, so counts that cannot fit inside the declared render length throw
 * IllegalArgumentException.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawMultiDrawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawRangeElements;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.nio.ByteOrder;

// Index types: 5121 = GL_UNSIGNED_BYTE, 5123 = GL_UNSIGNED_SHORT, 5125 = GL_UNSIGNED_INT
@GLXRenderFactory(RawGLrop_DrawRangeElements.class)
public final class GLrop_DrawRangeElementsFactory implements IRenderCmdFactory<RawGLrop_DrawRangeElements> {
	/**
	 * Shared instance; the factory holds no fields, so one object serves every command.
	 */
	public static final GLrop_DrawRangeElementsFactory instance=new GLrop_DrawRangeElementsFactory();

	/**
	 * Computes in long so narrays*20 and count*typeSize cannot overflow int. GLXRenderLength-36 is
	 * what remains after the fixed part. For example, a length of 100 leaves 64 bytes; two records
	 * take 40, so at most 24 bytes are left for index bytes.
	 */
	private static void checkLengths(int GLXRenderLength, int narrays, int count, int type) {
		long remaining=(long)GLXRenderLength-36;
		long indexBytes=(long)count*GLXRenderOpcode.typeSize(type);
		// Rejects a negative narrays, which getCARD32asInt can return for large values, and a
		// negative index byte total.
		if(narrays<0 || indexBytes<0 || (long)narrays*20+indexBytes>remaining) {
			throw new IllegalArgumentException("DrawRangeElements array sizes exceed render command length "+GLXRenderLength);
		}
	}

	@Override
	public RawGLrop_DrawRangeElements readBody(int GLXRenderLength, XByteBuffer buffer) {
		// Skips 8 pad bytes before mode; writeBody emits the same 8 so the layouts match.
		buffer.skipPAD8(8);
		int mode=buffer.getCARD32asInt();
		int start=buffer.getCARD32asInt();
		int end=buffer.getCARD32asInt();
		// count is read as a signed INT32, which is why checkLengths tests its product for sign.
		int count=buffer.getINT32();
		int type=buffer.getCARD32asInt();
		int narrays=buffer.getCARD32asInt();
		// Must run before the allocations below, so that bad counts fail here instead of sizing
		// the record array or the data array from unchecked values.
		checkLengths(GLXRenderLength,narrays,count,type);
		RawMultiDrawARRAY_INFO[] ainfoList=new RawMultiDrawARRAY_INFO[narrays];
		// With 4 or more records, all narrays*20 bytes are fetched in one bulk get and the ints
		// are assembled by hand. With fewer, the per-field getters are used. Both paths yield the
		// same values.
		if(ainfoList.length>=4) {
			int index=0;
			byte[] bytes=new byte[20*ainfoList.length];
			buffer.get(bytes);
			// The hand assembly must follow the buffer's own byte order. The bytes 01 00 00 00
			// give 1 when little-endian and 16777216 when big-endian.
			if(buffer.order()==ByteOrder.LITTLE_ENDIAN) {
				for(int i=0;i<ainfoList.length;i++) {
					// Each record is four 32-bit fields, two flag bytes and 2 pad bytes, 20 bytes
					// in all. The index++ operands run left to right, so the bytes are consumed in
					// order.
					int dataType=((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24));
					int numVals=((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24));
					int arrayType=((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24));
					int index1=((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24));
					byte normalized=bytes[index++];
					byte isInteger=bytes[index++];
					// Steps over the 2 pad bytes so the next record starts on its 20-byte
					// boundary.
					index+=2;
					ainfoList[i]=new RawMultiDrawARRAY_INFO(dataType,numVals,arrayType,index1,normalized,isInteger);
				}
			} else {
				for(int i=0;i<ainfoList.length;i++) {
					// Big-endian order, with the first byte the most significant; & binds tighter
					// than |, so each byte is masked before it is combined.
					int dataType=(((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | bytes[index++] & 0xFF);
					int numVals=(((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | bytes[index++] & 0xFF);
					int arrayType=(((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | bytes[index++] & 0xFF);
					int index1=(((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | bytes[index++] & 0xFF);
					byte normalized=bytes[index++];
					byte isInteger=bytes[index++];
					index+=2;
					ainfoList[i]=new RawMultiDrawARRAY_INFO(dataType,numVals,arrayType,index1,normalized,isInteger);
				}
			}
		} else {
			// Per-field path for fewer than 4 records, with the same 20-byte layout including the
			// 2 skipped pad bytes.
			for(int i=0;i<ainfoList.length;i++) {
				int dataType=buffer.getCARD32asInt();
				int numVals=buffer.getINT32();
				int arrayType=buffer.getCARD32asInt();
				int index=buffer.getCARD32asInt();
				byte normalized=buffer.getCARD8asByte();
				byte isInteger=buffer.getCARD8asByte();
				buffer.skipPAD8(2);
				ainfoList[i]=new RawMultiDrawARRAY_INFO(dataType,numVals,arrayType,index,normalized,isInteger);
			}
		}
		// The data block is whatever remains after the header, the records and the indices. With
		// length 100, two records, count 6 and a type size of 2, it is 100-36-40-12 = 12 bytes.
		byte[] data=new byte[GLXRenderLength-36-narrays*20-count*GLXRenderOpcode.typeSize(type)];
		buffer.getLISTofINT8(data, true);
		byte[] bindices;
		// At most one of the three index arrays is filled, chosen by type. Any other type leaves
		// all three null and reads no index bytes here.
		if(type==5121) {
			bindices=new byte[count];
			buffer.getLISTofCARD8asByte(bindices);
		} else bindices=null;
		short[] sindices;
		if(type==5123) {
			sindices=new short[count];
			buffer.getLISTofCARD16asShort(sindices);
		} else sindices=null;
		int[] indices;
		if(type==5125) {
			indices=new int[count];
			buffer.getLISTofCARD32asInt(indices);
		} else indices=null;

		// The opcode is fixed to the DrawRangeElements constant, and the length is passed through
		// unchanged.
		return new RawGLrop_DrawRangeElements(GLXRenderOpcode.X_GLrop_DrawRangeElements,GLXRenderLength,mode,start,end,count,type,narrays,ainfoList,data,bindices,sindices,indices);
	}

	@Override
	public void writeBody(RawGLrop_DrawRangeElements command, XByteBuffer buffer) {
		// Writes the same sequence readBody reads. The record loop uses ainfoList.length and not
		// the narrays field, so the two must agree for the output to parse back.
		buffer.putPAD8(8);
		buffer.putCARD32asInt(command.mode);
		buffer.putCARD32asInt(command.start);
		buffer.putCARD32asInt(command.end);
		buffer.putINT32(command.count);
		buffer.putCARD32asInt(command.type);
		buffer.putCARD32asInt(command.narrays);
		// Same threshold of 4 as readBody. The records are built in a local array and written with
		// a single put.
		if(command.ainfoList.length>=4) {
			int index=0;
			byte[] bytes=new byte[20*command.ainfoList.length];
			if(buffer.order()==ByteOrder.LITTLE_ENDIAN) {
				for(int i=0;i<command.ainfoList.length;i++) {
					// The (byte) cast keeps the low 8 bits, so shifting by 0, 8, 16 and 24 emits
					// the least significant byte first.
					bytes[index++]=(byte) command.ainfoList[i].dataType;
					bytes[index++]=(byte) (command.ainfoList[i].dataType >> 8);
					bytes[index++]=(byte) (command.ainfoList[i].dataType >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].dataType >> 24);
					bytes[index++]=(byte) command.ainfoList[i].numVals;
					bytes[index++]=(byte) (command.ainfoList[i].numVals >> 8);
					bytes[index++]=(byte) (command.ainfoList[i].numVals >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].numVals >> 24);
					bytes[index++]=(byte) command.ainfoList[i].arrayType;
					bytes[index++]=(byte) (command.ainfoList[i].arrayType >> 8);
					bytes[index++]=(byte) (command.ainfoList[i].arrayType >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].arrayType >> 24);
					bytes[index++]=(byte) command.ainfoList[i].index;
					bytes[index++]=(byte) (command.ainfoList[i].index >> 8);
					bytes[index++]=(byte) (command.ainfoList[i].index >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].index >> 24);
					bytes[index++]=command.ainfoList[i].normalized;
					bytes[index++]=command.ainfoList[i].isInteger;
					// Leaves the 2 pad bytes at the zero a new byte array starts with.
					index+=2;
				}
			} else {
				for(int i=0;i<command.ainfoList.length;i++) {
					// Big-endian order emits the most significant byte first.
					bytes[index++]=(byte) (command.ainfoList[i].dataType >> 24);
					bytes[index++]=(byte) (command.ainfoList[i].dataType >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].dataType >> 8);
					bytes[index++]=(byte) command.ainfoList[i].dataType;
					bytes[index++]=(byte) (command.ainfoList[i].numVals >> 24);
					bytes[index++]=(byte) (command.ainfoList[i].numVals >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].numVals >> 8);
					bytes[index++]=(byte) command.ainfoList[i].numVals;
					bytes[index++]=(byte) (command.ainfoList[i].arrayType >> 24);
					bytes[index++]=(byte) (command.ainfoList[i].arrayType >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].arrayType >> 8);
					bytes[index++]=(byte) command.ainfoList[i].arrayType;
					bytes[index++]=(byte) (command.ainfoList[i].index >> 24);
					bytes[index++]=(byte) (command.ainfoList[i].index >> 16);
					bytes[index++]=(byte) (command.ainfoList[i].index >> 8);
					bytes[index++]=(byte) command.ainfoList[i].index;
					bytes[index++]=command.ainfoList[i].normalized;
					bytes[index++]=command.ainfoList[i].isInteger;
					index+=2;
				}
			}
			buffer.put(bytes);
		} else {
			for(int i=0;i<command.ainfoList.length;i++) {
				buffer.putCARD32asInt(command.ainfoList[i].dataType);
				buffer.putINT32(command.ainfoList[i].numVals);
				buffer.putCARD32asInt(command.ainfoList[i].arrayType);
				buffer.putCARD32asInt(command.ainfoList[i].index);
				buffer.putCARD8asByte(command.ainfoList[i].normalized);
				buffer.putCARD8asByte(command.ainfoList[i].isInteger);
				buffer.putPAD8(2);
			}
		}
		// Data goes before the indices, matching the read order.
		buffer.putLISTofINT8(command.data, true);
		// Only the array matching type is written, and the other two are ignored; a type outside
		// the three writes no indices.
		if(command.type==5121)buffer.putLISTofCARD8asByte(command.bindices);
		if(command.type==5123)buffer.putLISTofCARD16asShort(command.sindices);
		if(command.type==5125)buffer.putLISTofCARD32asInt(command.indices);
	}

	/**
	 * Decodes the same fields as readBody in the same order. There are no pad bytes to skip in the
	 * compressed stream, and sizes are checked before allocating, as in readBody.
	 */
	@Override
	public RawGLrop_DrawRangeElements decode(int GLXRenderLength, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int mode=buffer.decodeCARD32asInt();
		int start=buffer.decodeCARD32asInt();
		int end=buffer.decodeCARD32asInt();
		int count=buffer.decodeINT32();
		int type=buffer.decodeCARD32asInt();
		int narrays=buffer.decodeCARD32asInt();
		checkLengths(GLXRenderLength,narrays,count,type);
		RawMultiDrawARRAY_INFO[] ainfoList=new RawMultiDrawARRAY_INFO[narrays];
		for(int i=0;i<ainfoList.length;i++) {
			int dataType=buffer.decodeCARD32asInt();
			int numVals=buffer.decodeINT32();
			int arrayType=buffer.decodeCARD32asInt();
			int index=buffer.decodeCARD32asInt();
			// The flags travel as XBoolean enum values, and the record's 2 pad bytes are not part
			// of the compressed form.
			byte normalized=buffer.decodeENUMasByte(XBoolean.class);
			byte isInteger=buffer.decodeENUMasByte(XBoolean.class);
			ainfoList[i]=new RawMultiDrawARRAY_INFO(dataType,numVals,arrayType,index,normalized,isInteger);
		}
		// The data length uses the same formula as readBody, so both paths agree on where the
		// indices begin.
		byte[] data=buffer.decodeLISTofINT8(GLXRenderLength-36-narrays*20-count*GLXRenderOpcode.typeSize(type));
		byte[] bindices=type==5121?buffer.decodeLISTofCARD8asByte(count):null;
		short[] sindices=type==5123?buffer.decodeLISTofCARD16asShort(count):null;
		int[] indices=type==5125?buffer.decodeLISTofCARD32asInt(count):null;
		return new RawGLrop_DrawRangeElements(GLXRenderOpcode.X_GLrop_DrawRangeElements,GLXRenderLength,mode,start,end,count,type,narrays,ainfoList,data,bindices,sindices,indices);
	}

	/**
	 * Must mirror decode field for field and in the same order; a change to one has to be made in
	 * the other.
	 */
	@Override
	public void encode(RawGLrop_DrawRangeElements command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.mode);
		buffer.encodeCARD32asInt(command.start);
		buffer.encodeCARD32asInt(command.end);
		buffer.encodeINT32(command.count);
		buffer.encodeCARD32asInt(command.type);
		buffer.encodeCARD32asInt(command.narrays);
		for(int i=0;i<command.ainfoList.length;i++) {
			buffer.encodeCARD32asInt(command.ainfoList[i].dataType);
			buffer.encodeINT32(command.ainfoList[i].numVals);
			buffer.encodeCARD32asInt(command.ainfoList[i].arrayType);
			buffer.encodeCARD32asInt(command.ainfoList[i].index);
			buffer.encodeENUMasByte(command.ainfoList[i].normalized, XBoolean.class);
			buffer.encodeENUMasByte(command.ainfoList[i].isInteger, XBoolean.class);
		}
		buffer.encodeLISTofINT8(command.data);
		if(command.type==5121)buffer.encodeLISTofCARD8asByte(command.bindices);
		if(command.type==5123)buffer.encodeLISTofCARD16asShort(command.sindices);
		if(command.type==5125)buffer.encodeLISTofCARD32asInt(command.indices);
	}
}
