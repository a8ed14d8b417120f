/*
 * Converts the GLX DrawArrays render command between a RawGLrop_DrawArrays object and two wire
 * forms: readBody and writeBody use a plain XByteBuffer, while decode and encode use the
 * compressor's XDecodeBuffer and XEncodeBuffer. Each form carries the element count, the
 * enabled-array count and the mode, then one 12-byte record per enabled array (data type, value
 * count, array type), then raw data bytes. The reading side checks the array count against the
 * command length before allocating anything. It then sizes the trailing data as whatever length is
 * left after the 16 fixed bytes and the records.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawArrays;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.nio.ByteOrder;

@GLXRenderFactory(RawGLrop_DrawArrays.class)
public final class GLrop_DrawArraysFactory implements IRenderCmdFactory<RawGLrop_DrawArrays>
{
	/** Singleton instance. */
	public static final GLrop_DrawArraysFactory instance = new GLrop_DrawArraysFactory();

	private static void checkEnabledArrays(final int length, final int nEnabledArrays) {
		// The long literals make 12 * nEnabledArrays evaluate in long, so a large count cannot
		// overflow int and slip past the bound. The 16 covers the three 4-byte fields read by
		// readBody and decode, plus 4 more bytes that are counted in length but not read there.
		// With length 100, a count of 7 passes (16 + 84 = 100, leaving no data), while 8 throws
		// (16 + 96 = 112).
		if (nEnabledArrays < 0 || 16L + 12L * nEnabledArrays > length) {
			throw new IllegalArgumentException("nEnabledArrays out of range: " + nEnabledArrays);
		}
	}

	@Override
	public RawGLrop_DrawArrays readBody(
		final int length,
		final XByteBuffer buffer) {
		int arg_nArrayElements;
		int arg_nEnabledArrays;
		RawGLConstant arg_mode;
		RawARRAY_INFO[] arg_ainfoList;
		byte[] arg_data;

		// read fields
		arg_nArrayElements = buffer.getINT32();
		arg_nEnabledArrays = buffer.getINT32();
		// The check runs before the record array is allocated. A negative or oversized count
		// therefore throws IllegalArgumentException instead of causing a
		// NegativeArraySizeException, a huge allocation or a negative data size further down.
		checkEnabledArrays(length, arg_nEnabledArrays);
		int mode = buffer.getCARD32asInt();
		arg_mode = new RawGLConstant(mode);

		RawGLrop_DrawArrays op = null;
		RawARRAY_INFO[] ainfoList = new RawARRAY_INFO[arg_nEnabledArrays];

		// Optimization to read all array elements into a byte array before processing
		if (ainfoList.length >= 7) {
			int index = 0;
			byte[] workbuf = new byte[12 * ainfoList.length];
			buffer.get(workbuf); // read all fields into array
			// The assembly must follow the buffer's byte order: here the first byte of each 4-byte
			// field is the least significant, so the bytes 01 00 00 00 give 1.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) { // unmarshall the raw bytes
				for (int i = 0; i < ainfoList.length; i++) {
					int mode0Value = workbuf[index++] & 0xff;
					mode0Value |= (workbuf[index++] & 0xff) << 8;
					mode0Value |= (workbuf[index++] & 0xff) << 16;
					mode0Value |= (workbuf[index++] & 0xff) << 24;
					RawGLConstant dataType = new RawGLConstant(mode0Value);
					
					int nVals0Value = workbuf[index++] & 0xff;
					nVals0Value |= (workbuf[index++] & 0xff) << 8;
					nVals0Value |= (workbuf[index++] & 0xff) << 16;
					nVals0Value |= (workbuf[index++] & 0xff) << 24;
					int numVals = nVals0Value;

					int mode1Value = workbuf[index++] & 0xff;
					mode1Value |= (workbuf[index++] & 0xff) << 8;
					mode1Value |= (workbuf[index++] & 0xff) << 16;
					mode1Value |= (workbuf[index++] & 0xff) << 24;
					RawGLConstant arrayType = new RawGLConstant(mode1Value);
					
					ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
				}
			} else {
				// Big-endian order puts the most significant byte first, so the same bytes 01 00
				// 00 00 give 0x01000000.
				for (int i = 0; i < ainfoList.length; i++) {
					int mode0Value = (workbuf[index++] & 0xff) << 24;
					mode0Value |= (workbuf[index++] & 0xff) << 16;
					mode0Value |= (workbuf[index++] & 0xff) << 8;
					mode0Value |= workbuf[index++] & 0xff;
					RawGLConstant mode0 = new RawGLConstant(mode0Value);
					
					int nVals0Value = (workbuf[index++] & 0xff) << 24;
					nVals0Value |= (workbuf[index++] & 0xff) << 16;
					nVals0Value |= (workbuf[index++] & 0xff) << 8;
					nVals0Value |= workbuf[index++] & 0xff;
					int nVals0 = nVals0Value;

					int mode1Value = (workbuf[index++] & 0xff) << 24;
					mode1Value |= (workbuf[index++] & 0xff) << 16;
					mode1Value |= (workbuf[index++] & 0xff) << 8;
					mode1Value |= workbuf[index++] & 0xff;
					RawGLConstant mode1 = new RawGLConstant(mode1Value);
					
					ainfoList[i] = new RawARRAY_INFO(mode0, nVals0, mode1);
				}
			}
		} else {
			for (int i = 0; i < ainfoList.length; i++) {
				int mode0Value = buffer.getCARD32asInt();
				RawGLConstant dataType = new RawGLConstant(mode0Value);
				int numVals = buffer.getINT32();
				int mode1Value = buffer.getCARD32asInt();
				RawGLConstant arrayType = new RawGLConstant(mode1Value);
				ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
			}
		}
		arg_ainfoList = ainfoList;
		// Everything after the fixed 16 bytes and the records is opaque data: for length 100 and 3
		// enabled arrays this is 100 - 16 - 36 = 48 bytes. checkEnabledArrays has already ensured
		// this size cannot be negative.
		arg_data = new byte[length - 16 - (arg_nEnabledArrays * 12)];
		buffer.getLISTofINT8(arg_data, true);

		op = new RawGLrop_DrawArrays(
			GLXRenderOpcode.X_GLrop_DrawArrays,
			length,
			arg_nArrayElements,
			arg_nEnabledArrays,
			arg_mode,
			arg_ainfoList,
			arg_data);
		return op;
	}

	@Override
	public void writeBody(
		final RawGLrop_DrawArrays command,
		final XByteBuffer buffer) {
		// write fields
		buffer.putINT32(command.nArrayElements);
		buffer.putINT32(command.nEnabledArrays);
		buffer.putCARD32asInt(command.mode.value);

		// Optimization to write all array elements into a byte array in a single call
		if (command.ainfoList.length >= 7) {
			int index = 0;
			byte[] workbuf = new byte[12 * command.ainfoList.length];
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) { // marshall the raw bytes
				for (int i = 0; i < command.ainfoList.length; i++) {
					workbuf[index++] = (byte) command.ainfoList[i].dataType.value;
					workbuf[index++] = (byte) (command.ainfoList[i].dataType.value >> 8);
					workbuf[index++] = (byte) (command.ainfoList[i].dataType.value >> 16);
					workbuf[index++] = (byte) (command.ainfoList[i].dataType.value >> 24);
					workbuf[index++] = (byte) command.ainfoList[i].numVals;
					workbuf[index++] = (byte) (command.ainfoList[i].numVals >> 8);
					workbuf[index++] = (byte) (command.ainfoList[i].numVals >> 16);
					workbuf[index++] = (byte) (command.ainfoList[i].numVals >> 24);
					workbuf[index++] = (byte) command.ainfoList[i].arrayType.value;
					workbuf[index++] = (byte) (command.ainfoList[i].arrayType.value >> 8);
					workbuf[index++] = (byte) (command.ainfoList[i].arrayType.value >> 16);
					workbuf[index++] = (byte) (command.ainfoList[i].arrayType.value >> 24);
				}
			} else {
				for (int i = 0; i < command.ainfoList.length; i++) {
					workbuf[index++] = (byte) (command.ainfoList[i].dataType.value >> 24);
					workbuf[index++] = (byte) (command.ainfoList[i].dataType.value >> 16);
					workbuf[index++] = (byte) (command.ainfoList[i].dataType.value >> 8);
					workbuf[index++] = (byte) command.ainfoList[i].dataType.value;
					workbuf[index++] = (byte) (command.ainfoList[i].numVals >> 24);
					workbuf[index++] = (byte) (command.ainfoList[i].numVals >> 16);
					workbuf[index++] = (byte) (command.ainfoList[i].numVals >> 8);
					workbuf[index++] = (byte) command.ainfoList[i].numVals;
					workbuf[index++] = (byte) (command.ainfoList[i].arrayType.value >> 24);
					workbuf[index++] = (byte) (command.ainfoList[i].arrayType.value >> 16);
					workbuf[index++] = (byte) (command.ainfoList[i].arrayType.value >> 8);
					workbuf[index++] = (byte) command.ainfoList[i].arrayType.value;
				}
			}
			// The filled work buffer goes out in one put, after mode and before the data, which is
			// where readBody's bulk get expects the records.
			buffer.put(workbuf);
		} else {
			for (int i = 0; i < command.ainfoList.length; i++) {
				buffer.putCARD32asInt(command.ainfoList[i].dataType.value);
				buffer.putINT32(command.ainfoList[i].numVals);
				buffer.putCARD32asInt(command.ainfoList[i].arrayType.value);
			}
		}
		buffer.putLISTofINT8(command.data, true);
	}

	@Override
	public RawGLrop_DrawArrays decode(
		final int length,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		int arg_nArrayElements;
		int arg_nEnabledArrays;
		RawGLConstant arg_mode;
		RawARRAY_INFO[] arg_ainfoList;
		byte[] arg_data;

		// read fields
		arg_nArrayElements = buffer.decodeINT32();
		arg_nEnabledArrays = buffer.decodeINT32();
		// Same count check as readBody, because decode also derives its data size from length.
		checkEnabledArrays(length, arg_nEnabledArrays);
		int mode = buffer.decodeCARD32asInt();
		arg_mode = new RawGLConstant(mode);

		RawGLrop_DrawArrays op = null;
		RawARRAY_INFO[] ainfoList = new RawARRAY_INFO[arg_nEnabledArrays];

		// The compressed form has no bulk path: each field passes through the decode buffer one at
		// a time, in the data type, count, array type order that encode writes.
		for (int i = 0; i < ainfoList.length; i++) {
			int mode0Value = buffer.decodeCARD32asInt();
			RawGLConstant dataType = new RawGLConstant(mode0Value);
			int numVals = buffer.decodeINT32();
			int mode1Value = buffer.decodeCARD32asInt();
			RawGLConstant arrayType = new RawGLConstant(mode1Value);
			ainfoList[i] = new RawARRAY_INFO(dataType, numVals, arrayType);
		}
		arg_ainfoList = ainfoList;
		// The encoded stream carries no data size, so it is recomputed from length with readBody's
		// formula, and both sides must agree on length.
		arg_data = buffer.decodeLISTofINT8(length - 16 - (arg_nEnabledArrays * 12));

		op = new RawGLrop_DrawArrays(
			GLXRenderOpcode.X_GLrop_DrawArrays,
			length,
			arg_nArrayElements,
			arg_nEnabledArrays,
			arg_mode,
			arg_ainfoList,
			arg_data);
		return op;
	}

	@Override
	public void encode(
		final RawGLrop_DrawArrays command,
		final SequenceNumberQueueEntry seqNumCache,
		final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		// write fields
		buffer.encodeINT32(command.nArrayElements);
		buffer.encodeINT32(command.nEnabledArrays);
		buffer.encodeCARD32asInt(command.mode.value);
		// Writes one triple per element of ainfoList, then the data bytes with no size, leaving
		// decode to derive the size from length.
		for (int i = 0; i < command.ainfoList.length; i++) {
			buffer.encodeCARD32asInt(command.ainfoList[i].dataType.value);
			buffer.encodeINT32(command.ainfoList[i].numVals);
			buffer.encodeCARD32asInt(command.ainfoList[i].arrayType.value);
		}
		buffer.encodeLISTofINT8(command.data);
	}
}
