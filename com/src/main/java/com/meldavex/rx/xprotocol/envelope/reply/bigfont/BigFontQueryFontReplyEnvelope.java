/*
 * Parses, serializes and compresses the reply to a BigFont QueryFont request, carried as a
 * RawBigFontQueryFontReply. On the plain wire path, readBody turns the body that follows the
 * 8-byte reply header into a reply object, writeBody writes it back in the same field order, and
 * getSize gives the total reply length. On the compressed path, decode and encode handle the same
 * fields in the same order through named per-field caches in the client's responseCache, so both
 * ends must call them identically to keep that state in step. The factory binds the BIG_FONT major
 * and BigFontQueryFont minor opcodes to these static methods. The instance methods forward the
 * wrapped response to them.
 */
package com.meldavex.rx.xprotocol.envelope.reply.bigfont;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.clientconnector.reply.bigfont.RawBigFontQueryFontReply;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Pairs one RawBigFontQueryFontReply with its server channel through the superclass, which exposes
 * the reply as response for the instance overrides below.
 */
public final class BigFontQueryFontReplyEnvelope extends XReplyEnvelope<RawBigFontQueryFontReply>
{
	/**
	 * Registered handler for this reply: the opcode pair selects it, and each entry point only
	 * forwards to the matching static method so that both paths share one implementation.
	 */
	public static final IReplyFactory<RawBigFontQueryFontReply> factory = new IReplyFactory<RawBigFontQueryFontReply>()
	{
		@Override
		public OpCode getMajorOpCode() { return OpCode.BIG_FONT; }

		@Override
		public Enum getMinorOpCode() { return BigFontOpCode.BigFontQueryFont; }

		@Override
		public BigFontQueryFontReplyEnvelope create(int serverChannel, RawBigFontQueryFontReply reply)
		{
			return new BigFontQueryFontReplyEnvelope(reply, serverChannel);
		}

		// data1, the spare byte of the reply header, carries nothing for this reply and is
		// dropped; the remaining arguments go unchanged to the static readBody.
		@Override
		public BigFontQueryFontReplyEnvelope readBody(int serverChannel, int clientIndex, byte data1, long sequenceNumber, int length, XByteBuffer buffer)
		{
			return BigFontQueryFontReplyEnvelope.readBody(serverChannel, clientIndex, sequenceNumber, length, buffer);
		}

		// The decoded envelope is tagged with serverIndex as its channel, just as the wire path
		// uses serverChannel.
		@Override
		public BigFontQueryFontReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return BigFontQueryFontReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	/**
	 * Total reply bytes, header included: 72 fixed bytes (8 of header plus the 64-byte fixed body
	 * read by readBody), 8 per FONTPROP, 12 per CHARINFO and 2 per index, followed by padding of
	 * the index list. For example, 3 properties, 5 charInfos and 8 indices give 72 + 24 + 60 + 16
	 * + XByteBuffer.pad(16). Only the array lengths are used here, never the count fields stored
	 * in the reply.
	 */
	public static int getSize(RawBigFontQueryFontReply reply)
	{
		return
			 72									// fixed part of the reply
			+ 8 * reply.properties.length
			+ 12 * reply.charInfos.length
			+ 2 * reply.indices.length			//each element is a two byte short
			+ XByteBuffer.pad(2 * reply.indices.length);
	}

	/**
	 * Builds a reply from loose fields with no checks. writeBody emits nProps, nCharInfos and
	 * nUniqueCharInfos as given but writes every element of properties, indices and charInfos. A
	 * caller must therefore keep them equal to properties.length, indices.length and
	 * charInfos.length, or readBody on the far side will split the arrays wrongly.
	 */
	public static BigFontQueryFontReplyEnvelope create(int serverChannel, int clientIndex, long sequenceNumber,
			RawCHARINFO minBounds,
			RawCHARINFO maxBounds,
			short minCharOrByte2,
			short maxCharOrByte2,
			short defaultChar,
			int nProps,
			int drawDirection,
			byte minByte1,
			byte maxByte1,
			int allCharsExist,
			int fontAscent,
			int fontDescent,
			int nCharInfos,
			int nUniqueCharInfos,
			int sharedMemoryID,
			int sharedMemorySegOffset,
			RawFONTPROP[] properties,
			RawCHARINFO[] charInfos,
			short[] indices)
	{
		RawBigFontQueryFontReply reply = new RawBigFontQueryFontReply(clientIndex,
				sequenceNumber,
				minBounds,
				maxBounds,
				minCharOrByte2,
				maxCharOrByte2,
				defaultChar,
				nProps,
				drawDirection,
				minByte1,
				maxByte1,
				allCharsExist,
				fontAscent,
				fontDescent,
				nCharInfos,
				nUniqueCharInfos,
				sharedMemoryID,
				sharedMemorySegOffset,
				properties,
				charInfos,
				indices);
		return new BigFontQueryFontReplyEnvelope(reply, serverChannel);
	}

	/**
	 * Expects the buffer to be positioned just past the 8-byte reply header, with its byte order
	 * already set; length is the header's reply-length word. Fields are consumed strictly in wire
	 * order: two 16-byte CHARINFO bounds, the 32 bytes of scalar fields, then the properties,
	 * charInfos and indices. Any change to this order must also be made in writeBody.
	 */
	public static BigFontQueryFontReplyEnvelope readBody(int serverChannel, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
	{
		int minbounds_left_side_bearing = buffer.getINT16asInt();
		int minbounds_right_side_bearing = buffer.getINT16asInt();
		int minbounds_character_width = buffer.getINT16asInt();
		int minbounds_ascent = buffer.getINT16asInt();
		int minbounds_descent = buffer.getINT16asInt();

		int minbounds_attributes = buffer.getCARD16();
		RawCHARINFO minBounds = new RawCHARINFO(minbounds_left_side_bearing, minbounds_right_side_bearing, minbounds_character_width, minbounds_ascent, minbounds_descent, minbounds_attributes);
		// Each bounds CHARINFO is 12 bytes of data followed by 4 pad bytes, which writeBody
		// recreates with putPAD8(4).
		buffer.skipPAD8(4);

		int maxbounds_left_side_bearing = buffer.getINT16asInt();
		int maxbounds_right_side_bearing = buffer.getINT16asInt();
		int maxbounds_character_width = buffer.getINT16asInt();
		int maxbounds_ascent = buffer.getINT16asInt();
		int maxbounds_descent = buffer.getINT16asInt();

		int maxbounds_attributes = buffer.getCARD16();
		RawCHARINFO maxBounds = new RawCHARINFO(maxbounds_left_side_bearing, maxbounds_right_side_bearing, maxbounds_character_width, maxbounds_ascent, maxbounds_descent, maxbounds_attributes);
		buffer.skipPAD8(4);

		// These CARD16 values keep their 16 raw bits in a short, so values above 32767 read as
		// negative here and are written back unchanged.
		short minchar_or_byte2 = buffer.getCARD16asShort();
		short maxchar_or_byte2 = buffer.getCARD16asShort();
		short defaultchar = buffer.getCARD16asShort();

		int nprops = buffer.getCARD16();
		int draw_direction = buffer.getCARD8asInt();
		byte min_byte1 = buffer.getCARD8asByte();
		byte max_byte1 = buffer.getCARD8asByte();
		int all_chars_exist = buffer.getCARD8asInt();
		int font_ascent = buffer.getINT16asInt();
		int font_descent = buffer.getINT16asInt();
		// n_glyphs sizes the indices list and n_global_glyphs sizes the charInfos list. They are
		// stored as nCharInfos and nUniqueCharInfos.
		int n_glyphs = buffer.getCARD32asInt();
		int n_global_glyphs = buffer.getCARD32asInt();
		// glyphsets and glyphcaps go into the reply's sharedMemoryID and sharedMemorySegOffset
		// positions, which writeBody, decode and encode use under those names.
		int glyphsets = buffer.getCARD32asInt();
		int glyphcaps = buffer.getCARD32asInt();

		// Before any array is allocated, the counts are checked against the reply's declared size,
		// with all arithmetic done in long on unsigned values so that huge CARD32 counts cannot
		// wrap. For example, length 10 gives available = 72. With no properties or charInfos, 4
		// indices need 64 + 8 = 72 and pass, while 5 need 74 and throw. Padding after the indices
		// is not counted in needed.
		long available = 32L + 4L * (length & 0xFFFFFFFFL);
		long needed = 64L
			+ 8L * nprops
			+ 12L * (n_global_glyphs & 0xFFFFFFFFL)
			+ 2L * (n_glyphs & 0xFFFFFFFFL);
		// A CARD32 count above 0x7FFFFFFF comes out of getCARD32asInt negative and cannot size a
		// Java array, so such a count is rejected here together with any overflow of the length.
		// nprops comes from a CARD16 and is never negative.
		if(n_glyphs < 0 || n_global_glyphs < 0 || needed > available)
		{
			throw new IllegalArgumentException("BigFontQueryFont reply counts exceed reply length");
		}

		// nprops ranges from 0 to 65535; zero yields an empty array, and every branch below then
		// reads nothing.
		RawFONTPROP[] properties = new RawFONTPROP[nprops];
		// For 11 or more properties, the whole 8-byte-per-entry block is fetched with one bulk get
		// and unpacked by hand rather than through per-field getters. writeBody uses the same
		// threshold, and both paths produce the same values.
		if(properties.length >= 11)
		{
			int o = 0;
			byte[] b = new byte[8 * properties.length];
			buffer.get(b);
			// Because the bulk bytes bypass the buffer's typed getters, the buffer's byte order
			// must be applied here by hand for each 32-bit atom and value.
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for(int i = 0; i < properties.length; i++)
				{
					// Least significant byte comes first. For example, the bytes 01 02 00 00
					// assemble to 0x00000201. Masking each byte with 0xFF stops sign extension
					// from smearing into the higher bits.
					int atom_lsb = ((b[o++] & 0xFF)      ) |
								   ((b[o++] & 0xFF) <<  8) |
								   ((b[o++] & 0xFF) << 16) |
								   ((b[o++] & 0xFF) << 24);
					RawATOM name = new RawATOM(atom_lsb);
					int value_lsb =((b[o++] & 0xFF)      ) |
								   ((b[o++] & 0xFF) <<  8) |
								   ((b[o++] & 0xFF) << 16) |
								   ((b[o++] & 0xFF) << 24);
					properties[i] = new RawFONTPROP(name, value_lsb);
				}
			}
			else
			{
				for(int i = 0; i < properties.length; i++)
				{
					// Most significant byte comes first, so the same bytes 01 02 00 00 assemble to
					// 0x01020000.
					int atom_lsb = ((b[o++] & 0xFF) << 24) |
								   ((b[o++] & 0xFF) << 16) |
								   ((b[o++] & 0xFF) <<  8) |
								   ((b[o++] & 0xFF)      );
					RawATOM name = new RawATOM(atom_lsb);
					int value_lsb =((b[o++] & 0xFF) << 24) |
								   ((b[o++] & 0xFF) << 16) |
								   ((b[o++] & 0xFF) <<  8) |
								   ((b[o++] & 0xFF)      );
					properties[i] = new RawFONTPROP(name, value_lsb);
				}
			}
		}
		else
		{
			for(int i = 0; i < properties.length; i++)
			{
				int atom_lsb = buffer.getCARD32asInt();
				RawATOM name = new RawATOM(atom_lsb);
				int value_lsb = buffer.getCARD32asInt();
				properties[i] = new RawFONTPROP(name, value_lsb);
			}
		}

		// n_global_glyphs has already passed the length check, so this allocation is bounded by
		// the reply's declared size.
		RawCHARINFO[] charInfos = new RawCHARINFO[n_global_glyphs];
		// With four or more charInfos, the 12-byte records are read in a single get and decoded by
		// hand, mirroring the threshold in writeBody.
		if(charInfos.length >= 4)
		{
			int o = 0;
			byte[] b = new byte[12 * charInfos.length];
			buffer.get(b);
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for(int i = 0; i < charInfos.length; i++)
				{
					// The (short) cast sign-extends the signed INT16 metrics. For example, low
					// byte FE and high byte FF assemble to 0xFFFE, which becomes -2 instead of
					// 65534.
					int left_side_bearing = (short) (((b[o++] & 0xFF)     ) |
												     ((b[o++] & 0xFF) << 8) );
					int right_side_bearing = (short) (((b[o++] & 0xFF)     ) |
												      ((b[o++] & 0xFF) << 8) );
					int character_width = (short) (((b[o++] & 0xFF)     ) |
												   ((b[o++] & 0xFF) << 8) );
					int ascent = (short) (((b[o++] & 0xFF)     ) |
										  ((b[o++] & 0xFF) << 8) );
					int descent = (short) (((b[o++] & 0xFF)     ) |
										   ((b[o++] & 0xFF) << 8) );
					// attributes is a CARD16, so it gets no short cast and stays in the range 0 to
					// 65535, matching getCARD16 on the small path.
					int attributes = ((b[o++] & 0xFF)     ) |
									 ((b[o++] & 0xFF) << 8);
					charInfos[i] = new RawCHARINFO(left_side_bearing, right_side_bearing, character_width, ascent, descent, attributes);
				}
			}
			else
			{
				for(int i = 0; i < charInfos.length; i++)
				{
					int left_side_bearing = (short) (((b[o++] & 0xFF) << 8)|
												     ((b[o++] & 0xFF)    ) );
					int right_side_bearing = (short) (((b[o++] & 0xFF) << 8)|
												      ((b[o++] & 0xFF)    ) );
					int character_width = (short) (((b[o++] & 0xFF) << 8)|
												   ((b[o++] & 0xFF)    ) );
					int ascent = (short) (((b[o++] & 0xFF) << 8)|
										  ((b[o++] & 0xFF)    ) );
					int descent = (short) (((b[o++] & 0xFF) << 8)|
										   ((b[o++] & 0xFF)    ) );
					int attributes = ((b[o++] & 0xFF) << 8)|
									 ((b[o++] & 0xFF)    );
					charInfos[i] = new RawCHARINFO(left_side_bearing, right_side_bearing, character_width, ascent, descent, attributes);
				}
			}
		}
		else
		{
			// Small lists use the typed getters, which apply the buffer's byte order and the same
			// INT16 and CARD16 signedness as the bulk decoding.
			for(int i = 0; i < charInfos.length; i++)
			{
				int left_side_bearing = buffer.getINT16asInt();
				int right_side_bearing = buffer.getINT16asInt();
				int character_width = buffer.getINT16asInt();
				int ascent = buffer.getINT16asInt();
				int descent = buffer.getINT16asInt();
				int attributes = buffer.getCARD16();
				charInfos[i] = new RawCHARINFO(left_side_bearing, right_side_bearing, character_width, ascent, descent, attributes);
			}
		}

		// Indices are read last, and the true flag passed here is the same one writeBody passes to
		// putLISTofCARD16asShort.
		short[] indices = new short[n_glyphs];
		buffer.getLISTofCARD16asShort(indices, true);

		// The client index and the sequence number come from the caller's reply header. The count
		// fields are stored exactly as read, so they match the array lengths built above.
		RawBigFontQueryFontReply reply = new RawBigFontQueryFontReply(clientIndex,
				sequenceNumber,
				minBounds,
				maxBounds,
				minchar_or_byte2,
				maxchar_or_byte2,
				defaultchar,
				nprops,
				draw_direction,
				min_byte1,
				max_byte1,
				all_chars_exist,
				font_ascent,
				font_descent,
				n_glyphs,
				n_global_glyphs,
				glyphsets,
				glyphcaps,
				properties,
				charInfos,
				indices);
		return new BigFontQueryFontReplyEnvelope(reply, serverChannel);
	}

	/**
	 * Exact inverse of readBody. It writes the body after the 8-byte header in the same order and
	 * with the same padding and bulk thresholds, so the number of bytes written must equal
	 * getSize(response) - 8.
	 */
	public static void writeBody(RawBigFontQueryFontReply response, XByteBuffer buffer)
	{
		buffer.putINT16asInt(response.minBounds.leftSideBearing);
		buffer.putINT16asInt(response.minBounds.rightSideBearing);
		buffer.putINT16asInt(response.minBounds.characterWidth);
		buffer.putINT16asInt(response.minBounds.ascent);
		buffer.putINT16asInt(response.minBounds.descent);
		buffer.putCARD16(response.minBounds.attributes);
		// Four zero pad bytes follow each 12-byte bounds CHARINFO, which readBody skips with
		// skipPAD8(4).
		buffer.putPAD8(4);
		buffer.putINT16asInt(response.maxBounds.leftSideBearing);
		buffer.putINT16asInt(response.maxBounds.rightSideBearing);
		buffer.putINT16asInt(response.maxBounds.characterWidth);
		buffer.putINT16asInt(response.maxBounds.ascent);
		buffer.putINT16asInt(response.maxBounds.descent);
		buffer.putCARD16(response.maxBounds.attributes);
		buffer.putPAD8(4);
		buffer.putCARD16asShort(response.minCharOrByte2);
		buffer.putCARD16asShort(response.maxCharOrByte2);
		buffer.putCARD16asShort(response.defaultChar);
		// nFontProps is written from the stored field, not from properties.length. The element
		// loops below, however, follow the arrays.
		buffer.putCARD16(response.nFontProps);
		buffer.putCARD8asInt(response.drawDirection);
		buffer.putCARD8asByte(response.minByte1);
		buffer.putCARD8asByte(response.maxByte1);
		buffer.putCARD8asInt(response.allCharsExist);
		buffer.putINT16asInt(response.fontAscent);
		buffer.putINT16asInt(response.fontDescent);
		buffer.putCARD32asInt(response.nCharInfos);
		buffer.putCARD32asInt(response.nUniqueCharInfos);
		buffer.putCARD32asInt(response.sharedMemoryID);
		buffer.putCARD32asInt(response.sharedMemorySegOffset);

		// Same 11-entry threshold as readBody. The bytes are built in a scratch array in the
		// buffer's byte order and then written with one put.
		if(response.properties.length >= 11)
		{
			int o = 0;
			byte[] b = new byte[8 * response.properties.length];
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for(int i = 0; i < response.properties.length; i++)
				{
					// Casting to byte keeps only the low 8 bits of each shifted value. For
					// example, name value 0x01020304 is written as 04 03 02 01 in little-endian
					// order.
					b[o++] = (byte) (response.properties[i].name.value      );
					b[o++] = (byte) (response.properties[i].name.value >>  8);
					b[o++] = (byte) (response.properties[i].name.value >> 16);
					b[o++] = (byte) (response.properties[i].name.value >> 24);
					b[o++] = (byte) (response.properties[i].value      );
					b[o++] = (byte) (response.properties[i].value >>  8);
					b[o++] = (byte) (response.properties[i].value >> 16);
					b[o++] = (byte) (response.properties[i].value >> 24);
				}
			}
			else
			{
				for(int i = 0; i < response.properties.length; i++)
				{
					b[o++] = (byte) (response.properties[i].name.value >> 24);
					b[o++] = (byte) (response.properties[i].name.value >> 16);
					b[o++] = (byte) (response.properties[i].name.value >>  8);
					b[o++] = (byte) (response.properties[i].name.value      );
					b[o++] = (byte) (response.properties[i].value >> 24);
					b[o++] = (byte) (response.properties[i].value >> 16);
					b[o++] = (byte) (response.properties[i].value >>  8);
					b[o++] = (byte) (response.properties[i].value      );
				}
			}
			// Writes the whole 8 * properties.length bytes at once. For 11 properties that is 88
			// bytes.
			buffer.put(b);
		}
		else
		{
			for(int i = 0; i < response.properties.length; i++)
			{
				buffer.putCARD32asInt(response.properties[i].name.value);
				buffer.putCARD32asInt(response.properties[i].value);
			}
		}

		// Same four-entry threshold as readBody. Each CHARINFO is six 16-bit fields, 12 bytes in
		// all.
		if(response.charInfos.length >= 4)
		{
			int o = 0;
			byte[] b = new byte[12 * response.charInfos.length];
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for(int i = 0; i < response.charInfos.length; i++)
				{
					// Each 16-bit field is split into a low and a high byte. For example,
					// leftSideBearing -2 becomes FE FF in little-endian order, and readBody turns
					// that back into -2 through its short cast.
					b[o++] = (byte) (response.charInfos[i].leftSideBearing);
					b[o++] = (byte) (response.charInfos[i].leftSideBearing >> 8);
					b[o++] = (byte) (response.charInfos[i].rightSideBearing);
					b[o++] = (byte) (response.charInfos[i].rightSideBearing >> 8);
					b[o++] = (byte) (response.charInfos[i].characterWidth);
					b[o++] = (byte) (response.charInfos[i].characterWidth >> 8);
					b[o++] = (byte) (response.charInfos[i].ascent);
					b[o++] = (byte) (response.charInfos[i].ascent >> 8);
					b[o++] = (byte) (response.charInfos[i].descent);
					b[o++] = (byte) (response.charInfos[i].descent >> 8);
					b[o++] = (byte) (response.charInfos[i].attributes);
					b[o++] = (byte) (response.charInfos[i].attributes >> 8);
				}
			}
			else
			{
				for(int i = 0; i < response.charInfos.length; i++)
				{
					b[o++] = (byte) (response.charInfos[i].leftSideBearing >> 8);
					b[o++] = (byte) (response.charInfos[i].leftSideBearing);
					b[o++] = (byte) (response.charInfos[i].rightSideBearing >> 8);
					b[o++] = (byte) (response.charInfos[i].rightSideBearing);
					b[o++] = (byte) (response.charInfos[i].characterWidth >> 8);
					b[o++] = (byte) (response.charInfos[i].characterWidth);
					b[o++] = (byte) (response.charInfos[i].ascent >> 8);
					b[o++] = (byte) (response.charInfos[i].ascent);
					b[o++] = (byte) (response.charInfos[i].descent >> 8);
					b[o++] = (byte) (response.charInfos[i].descent);
					b[o++] = (byte) (response.charInfos[i].attributes >> 8);
					b[o++] = (byte) (response.charInfos[i].attributes);
				}
			}
			buffer.put(b);
		}
		else
		{
			for(int i = 0; i < response.charInfos.length; i++)
			{
				buffer.putINT16asInt(response.charInfos[i].leftSideBearing);
				buffer.putINT16asInt(response.charInfos[i].rightSideBearing);
				buffer.putINT16asInt(response.charInfos[i].characterWidth);
				buffer.putINT16asInt(response.charInfos[i].ascent);
				buffer.putINT16asInt(response.charInfos[i].descent);
				buffer.putCARD16(response.charInfos[i].attributes);
			}
		}

		// Indices follow the charInfos directly, using the same list writer flag as the reader.
		buffer.putLISTofCARD16asShort(response.indices, true);
	}

	/**
	 * Compressed counterpart of readBody. Every field is decoded in exactly the order and with
	 * exactly the cache key and arguments that encode uses, because the named caches in
	 * clientCache.responseCache are stateful and both ends must update them identically. There are
	 * no pad bytes on this path, since only field values are carried.
	 */
	public static BigFontQueryFontReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Each cache is found by its string key, so renaming a key or changing its numeric
		// arguments here without doing the same in encode desynchronizes the two sides.
		int minbounds_left_side_bearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.leftSideBearing", 8), 16);
		int minbounds_right_side_bearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.rightSideBearing", 8), 16);
		int minbounds_character_width = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.characterWidth", 8), 16);
		int minbounds_ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.ascent", 8), 16);
		int minbounds_descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.descent", 8), 16);
		int minbounds_attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.attributes", 0, 2), 16, 2);
		RawCHARINFO minBounds = new RawCHARINFO(minbounds_left_side_bearing, minbounds_right_side_bearing, minbounds_character_width, minbounds_ascent, minbounds_descent, minbounds_attributes);

		int maxbounds_left_side_bearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.leftSideBearing", 8), 16);
		int maxbounds_right_side_bearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.rightSideBearing", 8), 16);
		int maxbounds_character_width = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.characterWidth", 8), 16);
		int maxbounds_ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.ascent", 8), 16);
		int maxbounds_descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.descent", 8), 16);
		int maxbounds_attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.attributes", 0, 2), 16, 2);
		RawCHARINFO maxBounds = new RawCHARINFO(maxbounds_left_side_bearing, maxbounds_right_side_bearing, maxbounds_character_width, maxbounds_ascent, maxbounds_descent, maxbounds_attributes);

		short minchar_or_byte2 = buffer.decodeCARD16asShort(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minCharOrByte2", 0, 9), 16, 9);
		short maxchar_or_byte2 = buffer.decodeCARD16asShort(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxCharOrByte2", 0, 9), 16, 9);
		short defaultchar = buffer.decodeCARD16asShort(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.defaultChar", 0, 9), 16, 9);
		int nprops = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.nFontProps", 0, 8), 16, 8);
		// draw_direction and all_chars_exist are decoded as enum values of DrawDirection and
		// XBoolean, and min_byte1 and max_byte1 as plain CARD8s; none of the four uses a named
		// cache.
		int draw_direction = buffer.decodeENUMasInt(DrawDirection.class);
		byte min_byte1 = buffer.decodeCARD8asByte();
		byte max_byte1 = buffer.decodeCARD8asByte();
		int all_chars_exist = buffer.decodeENUMasInt(XBoolean.class);
		int font_ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.fontAscent", 0, 9), 16, 9);
		int font_descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.fontDescent", 0, 9), 16, 9);
		int n_glyphs = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.nCharInfos", 0, 10), 32, 10);
		int n_global_glyphs = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.nUniqueCharInfos", 0, 10), 32, 10);
		// glyphsets and glyphcaps use the caches keyed sharedMemoryID and sharedMemorySegOffset,
		// the same keys encode uses for those reply fields.
		int glyphsets = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.sharedMemoryID", 8), 32);
		int glyphcaps = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.sharedMemorySegOffset", 8), 32);
		// Array sizes come directly from the decoded counts, and elements are read in index order
		// to match encode's loops.
		RawFONTPROP[] properties = new RawFONTPROP[nprops];
		for(int i = 0; i < properties.length; i++)
		{
			// All properties share one name cache and one value cache, so each entry updates the
			// same state as the one before it.
			int atom_lsb = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.properties.name.value", 0, 7), 32, 7);
			RawATOM name = new RawATOM(atom_lsb);
			int value_lsb = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.properties.value", 0, 8), 32, 8);
			properties[i] = new RawFONTPROP(name, value_lsb);
		}
		RawCHARINFO[] charInfos = new RawCHARINFO[n_global_glyphs];
		for(int i = 0; i < charInfos.length; i++)
		{
			// One cache per CHARINFO field is shared by every element, which is why encode must
			// visit charInfos in the same order.
			int left_side_bearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.leftSideBearing", 8), 16);
			int right_side_bearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.rightSideBearing", 8), 16);
			int character_width = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.characterWidth", 8), 16);
			int ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.ascent", 8), 16);
			int descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.descent", 8), 16);
			int attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.attributes", 0, 2), 16, 2);
			charInfos[i] = new RawCHARINFO(left_side_bearing, right_side_bearing, character_width, ascent, descent, attributes);
		}
		// n_glyphs sets how many 16-bit indices are decoded.
		short[] indices = buffer.decodeLISTofCARD16asShort(n_glyphs);
		// No header is carried on this path. The client index comes from clientCache and the
		// sequence number from the pending request entry in requestCache.
		RawBigFontQueryFontReply reply = new RawBigFontQueryFontReply(clientCache.index,
				requestCache.sequenceNumber,
				minBounds,
				maxBounds,
				minchar_or_byte2,
				maxchar_or_byte2,
				defaultchar,
				nprops,
				draw_direction,
				min_byte1,
				max_byte1,
				all_chars_exist,
				font_ascent,
				font_descent,
				n_glyphs,
				n_global_glyphs,
				glyphsets,
				glyphcaps,
				properties,
				charInfos,
				indices);
		return new BigFontQueryFontReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Mirror of decode. It must write the same fields in the same order with the same cache keys
	 * and arguments, so that the peer's decode reproduces the reply and leaves its caches in the
	 * same state.
	 */
	public static void encode(RawBigFontQueryFontReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		buffer.encodeINT16asInt(response.minBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.leftSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.rightSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.characterWidth, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.characterWidth", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.ascent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.ascent", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.descent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.descent", 8), 16);
		buffer.encodeCARD16(response.minBounds.attributes, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minBounds.attributes", 0, 2), 16, 2);

		buffer.encodeINT16asInt(response.maxBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.leftSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.rightSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.characterWidth, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.characterWidth", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.ascent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.ascent", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.descent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.descent", 8), 16);
		buffer.encodeCARD16(response.maxBounds.attributes, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxBounds.attributes", 0, 2), 16, 2);

		buffer.encodeCARD16asShort(response.minCharOrByte2, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.minCharOrByte2", 0, 9), 16, 9);
		buffer.encodeCARD16asShort(response.maxCharOrByte2, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.maxCharOrByte2", 0, 9), 16, 9);
		buffer.encodeCARD16asShort(response.defaultChar, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.defaultChar", 0, 9), 16, 9);
		// The count fields are encoded from the stored values, while the loops below follow the
		// array lengths. decode sizes its arrays from these counts, so the two must agree.
		buffer.encodeCARD16(response.nFontProps, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.nFontProps", 0, 8), 16, 8);
		buffer.encodeENUMasInt(response.drawDirection, DrawDirection.class);
		buffer.encodeCARD8asByte(response.minByte1);
		buffer.encodeCARD8asByte(response.maxByte1);
		buffer.encodeENUMasInt(response.allCharsExist, XBoolean.class);
		buffer.encodeINT16asInt(response.fontAscent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.fontAscent", 0, 9), 16, 9);
		buffer.encodeINT16asInt(response.fontDescent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.fontDescent", 0, 9), 16, 9);
		buffer.encodeCARD32asInt(response.nCharInfos, clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.nCharInfos", 0, 10), 32, 10);
		buffer.encodeCARD32asInt(response.nUniqueCharInfos, clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.nUniqueCharInfos", 0, 10), 32, 10);
		buffer.encodeCARD32asInt(response.sharedMemoryID, clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.sharedMemoryID", 8), 32);
		buffer.encodeCARD32asInt(response.sharedMemorySegOffset, clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.sharedMemorySegOffset", 8), 32);

		// Properties are encoded name then value for each entry, the order in which decode
		// rebuilds each RawFONTPROP.
		for(int i = 0; i < response.properties.length; i++)
		{
			buffer.encodeCARD32asInt(response.properties[i].name.value, clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.properties.name.value", 0, 7), 32, 7);
			buffer.encodeCARD32asInt(response.properties[i].value, clientCache.responseCache.getIntCache("RawBigFontQueryFontReply.properties.value", 0, 8), 32, 8);
		}
		// Each CHARINFO is encoded as its six fields in the same order as decode's loop, with all
		// elements sharing the per-field caches.
		for(int i = 0; i < response.charInfos.length; i++)
		{
			buffer.encodeINT16asInt(response.charInfos[i].leftSideBearing, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.leftSideBearing", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].rightSideBearing, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.rightSideBearing", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].characterWidth, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.characterWidth", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].ascent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.ascent", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].descent, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.descent", 8), 16);
			buffer.encodeCARD16(response.charInfos[i].attributes, clientCache.responseCache.getShortCache("RawBigFontQueryFontReply.charInfos.attributes", 0, 2), 16, 2);
		}
		// The index list comes last; decode reads back as many entries as nCharInfos states.
		buffer.encodeLISTofCARD16asShort(response.indices);
	}

	/**
	 * The superclass keeps the reply and the server channel; the overrides below reach the reply
	 * through response.
	 */
	public BigFontQueryFontReplyEnvelope(RawBigFontQueryFontReply reply, int serverChannel)
	{
		super(reply, serverChannel);
	}

	/**
	 * Whole reply size, including the 8-byte header, computed from the wrapped response's array
	 * lengths.
	 */
	@Override
	public int getSize()
	{
		return BigFontQueryFontReplyEnvelope.getSize(response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// getSize counts the 8 header bytes that are written separately, so only the remaining
		// body bytes are reserved before the static writeBody fills them.
		final XByteBuffer buffer = output.need(getSize() - 8);
		BigFontQueryFontReplyEnvelope.writeBody(response, buffer);
	}

	/**
	 * Compresses the wrapped response with the caller's request and client caches.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		BigFontQueryFontReplyEnvelope.encode(response, requestCache, clientCache, buffer);
	}
}
