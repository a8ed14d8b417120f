/*
 * Converts the DrawArraysEXT render command between its object form, the plain wire layout and the
 * compressed stream. The body has three 32-bit header words (element count, enabled-array count,
 * mode), then one 12-byte ARRAY_INFO entry per enabled array, then raw data whose size is derived
 * from the request length. Both readers check the array count with checkArrayCount before
 * allocating anything. On the plain wire path, seven or more entries move as one byte block
 * converted by hand in the buffer's byte order, and fewer entries move field by field. The
 * compressed path always goes field by field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawArraysEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.nio.ByteOrder;

@GLXRenderFactory(RawGLrop_DrawArraysEXT.class)
public final class GLrop_DrawArraysEXTFactory implements IRenderCmdFactory<RawGLrop_DrawArraysEXT> {
	public static final GLrop_DrawArraysEXTFactory instance = new GLrop_DrawArraysEXTFactory();

	@Override
	public RawGLrop_DrawArraysEXT readBody(int length, XByteBuffer buffer) {
		int nArrayElements = buffer.getINT32();
		// Checked first because this count sizes both the ARRAY_INFO array and, through length -
		// 16 - 12·n, the trailing data array.
		int nEnabledArrays = checkArrayCount(buffer.getINT32(), length);
		int mode = buffer.getCARD32asInt();

		RawARRAY_INFO[] ainfoList = new RawARRAY_INFO[nEnabledArrays];
		// With seven or more entries, the table is read in bulk into 12·n bytes. Each 4-byte field
		// is then assembled with shifts chosen by buffer.order().
		if ( ainfoList.length >= 7 ) {
			int index = 0;
			byte[] bytes = new byte[ 12*ainfoList.length ];
			buffer.get( bytes );
			// In little-endian order the least significant byte comes first: bytes 01 00 00 00
			// give 1, while the big-endian branch reads the same bytes as 0x01000000.
			if ( buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
				for( int i=0; i<ainfoList.length; i++ ) {
					int dataTypeValue = ((bytes[index++]&0xff) <<  0) | (((bytes[index++]&0xff) <<  8)) | (((bytes[index++]&0xff) << 16)) | (((bytes[index++]&0xff) << 24)); 
					RawGLConstant dataType = new RawGLConstant(dataTypeValue);
					int numVals = ((bytes[index++]&0xff) <<  0) | (((bytes[index++]&0xff) <<  8)) | (((bytes[index++]&0xff) << 16)) | (((bytes[index++]&0xff) << 24)); 
					int arrayTypeValue = ((bytes[index++]&0xff) <<  0) | (((bytes[index++]&0xff) <<  8)) | (((bytes[index++]&0xff) << 16)) | (((bytes[index++]&0xff) << 24)); 
					RawGLConstant arrayType = new RawGLConstant(arrayTypeValue);
					ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
				}
			} else {
				for( int i=0; i<ainfoList.length; i++ ) {
					int dataTypeValue = ((bytes[index++]&0xff) << 24) | (((bytes[index++]&0xff) << 16)) | (((bytes[index++]&0xff) << 8)) | (((bytes[index++]&0xff) << 0)); 
					RawGLConstant dataType = new RawGLConstant(dataTypeValue);
					int numVals = ((bytes[index++]&0xff) << 24) | (((bytes[index++]&0xff) << 16)) | (((bytes[index++]&0xff) << 8)) | (((bytes[index++]&0xff) << 0)); 
					int arrayTypeValue = ((bytes[index++]&0xff) << 24) | (((bytes[index++]&0xff) << 16)) | (((bytes[index++]&0xff) << 8)) | (((bytes[index++]&0xff) << 0)); 
					RawGLConstant arrayType = new RawGLConstant(arrayTypeValue);
					ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
				}
			}
		} else {
			// Short tables are read one field at a time in the order dataType, numVals, arrayType,
			// which is the same 12-byte layout the block path unpacks.
			for( int i=0; i<ainfoList.length; i++ ) {
				int dataTypeValue = buffer.getCARD32asInt();
				RawGLConstant dataType = new RawGLConstant(dataTypeValue);
				int numVals = buffer.getINT32();
				int arrayTypeValue = buffer.getCARD32asInt();
				RawGLConstant arrayType = new RawGLConstant(arrayTypeValue);
				ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
			}
		}
		// Everything after the 16 header bytes and the 12·n table bytes is data: length 64 with 3
		// arrays leaves 64 - 16 - 36 = 12 bytes.
		byte[] data = new byte[length - 16 - nEnabledArrays*12];
		buffer.getLISTofINT8(data, true);
		return new RawGLrop_DrawArraysEXT(GLXRenderOpcode.X_GLrop_DrawArraysEXT, length, nArrayElements, nEnabledArrays, mode, ainfoList, data);
	}
	
	@Override
	public void writeBody(RawGLrop_DrawArraysEXT command, XByteBuffer buffer) {
		buffer.putINT32(command.nArrayElements);
		// The count written comes from the nEnabledArrays field, while the entries come from
		// ainfoList.length. Readers size the table from the count, so the two must agree for the
		// output to parse back.
		buffer.putINT32(command.nEnabledArrays);
		buffer.putCARD32asInt(command.mode);
		// Uses the same seven-entry threshold as readBody but tests the list length. The entries
		// are packed into one byte block in buffer order and written with a single put.
		if ( command.ainfoList.length >= 7 ) {
			int index = 0;
			byte[] bytes = new byte[ 12*command.ainfoList.length ];
			if ( buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
				for( int i=0; i<command.ainfoList.length; i++ ) {
					// Each value is shifted right and cut to one byte, lowest byte first here; the
					// else branch emits the same bytes highest first.
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >>  0);
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >>  8);
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >> 16);
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >> 24);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >>  0);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >>  8);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >> 16);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >> 24);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >>  0);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >>  8);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >> 16);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >> 24);
				}
			} else {
				for( int i=0; i<command.ainfoList.length; i++ ) {
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >> 24);
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >> 16);
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >>  8);
					bytes[index++] = (byte) (command.ainfoList[i].dataType.value >>  0);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >> 24);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >> 16);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >>  8);
					bytes[index++] = (byte) (command.ainfoList[i].numVals >>  0);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >> 24);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >> 16);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >>  8);
					bytes[index++] = (byte) (command.ainfoList[i].arrayType.value >>  0);
				}
			}				
			buffer.put(bytes);
		} else {
			for( int i=0; i<command.ainfoList.length; i++ ) {
				buffer.putCARD32asInt(command.ainfoList[i].dataType.value);
				buffer.putINT32(command.ainfoList[i].numVals);
				buffer.putCARD32asInt(command.ainfoList[i].arrayType.value);
			}
		}
		buffer.putLISTofINT8(command.data, true);
	}
	
	@Override
	public RawGLrop_DrawArraysEXT decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int nArrayElements = buffer.decodeINT32();
		int nEnabledArrays = checkArrayCount(buffer.decodeINT32(), length);
		int mode = buffer.decodeCARD32asInt();
		
		// The compressed stream has no byte-order branch, so entries are decoded field by field
		// whatever their count.
		RawARRAY_INFO[] ainfoList = new RawARRAY_INFO[(int)nEnabledArrays];
		for( int i=0; i<ainfoList.length; i++ ) {
			int dataTypeValue = buffer.decodeCARD32asInt();
			RawGLConstant dataType = new RawGLConstant(dataTypeValue);
			int numVals = buffer.decodeINT32();
			int arrayTypeValue = buffer.decodeCARD32asInt();
			RawGLConstant arrayType = new RawGLConstant(arrayTypeValue);
			ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
		}

		byte[] data = buffer.decodeLISTofINT8(length - 16 - nEnabledArrays*12);
		return new RawGLrop_DrawArraysEXT(GLXRenderOpcode.X_GLrop_DrawArraysEXT, length, nArrayElements, nEnabledArrays, mode, ainfoList, data);
	}

	@Override
	public void encode(RawGLrop_DrawArraysEXT command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(command.nArrayElements);
		buffer.encodeINT32(command.nEnabledArrays);
		buffer.encodeCARD32asInt(command.mode);
		
		// Entries are encoded in the dataType, numVals, arrayType order that decode reads them
		// back in.
		for( int i=0; i<command.ainfoList.length; i++ ) {
			buffer.encodeCARD32asInt(command.ainfoList[i].dataType.value);
			buffer.encodeINT32(command.ainfoList[i].numVals);
			buffer.encodeCARD32asInt(command.ainfoList[i].arrayType.value);
		}

		buffer.encodeLISTofINT8(command.data);
	}

	/**
	 * Accepts counts from 0 to (length - 16) / 12, computed in long so that length - 16 cannot
	 * wrap. Length 64 allows at most 4 arrays, and 4 arrays leave 0 data bytes.
	 */
	private static int checkArrayCount(int nEnabledArrays, int length) {
		if (nEnabledArrays < 0 || nEnabledArrays > ((long) length - 16) / 12) {
			throw new IllegalArgumentException("DrawArraysEXT array count " + nEnabledArrays + " does not fit request length " + length);
		}
		return nEnabledArrays;
	}
}
