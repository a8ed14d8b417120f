/*
 * Converts a QueryFont reply between three forms: the wire bytes read by readBody and written by
 * writeBody, the compressed stream handled by encode and decode, and the RawQueryFontReply object
 * held by each envelope. The wire methods follow the XByteBuffer's byte order, and bulk copies
 * take over for large property and character tables. The compressed methods code each field
 * against a per-field cache in clientCache.responseCache, which both ends share. So encode and
 * decode must visit the same fields, in the same order, with the same keys and arguments, or the
 * caches drift apart. The static factory lets this class be looked up by the QUERY_FONT opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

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
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryFontReply;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

/**
 * Instance methods read the reply from the inherited response field and hand it to the static
 * methods, which can also be called without an envelope.
 */
public final class QueryFontReplyEnvelope extends XReplyEnvelope<RawQueryFontReply>
{
	public QueryFontReplyEnvelope(RawQueryFontReply reply, int serverIndex)
	{
		super(reply, serverIndex);
	}

	@Override
	public int getSize()
	{
		// Sizes the wrapped reply through the static overload, so both paths share one formula.
		return getSize(response);
	}

	/**
	 * Guards the array allocations in readBody and decode: a negative count, or tables needing
	 * more than available bytes, throw BufferUnderflowException before any array is created.
	 */
	private static void checkCounts(int nFontProps, int nCharInfos, long available)
	{
		// Long arithmetic keeps the product from overflowing. For example, nCharInfos of 200000000
		// needs 2400000000 bytes, which an int would wrap to a negative number and so slip past
		// the check.
		if (nFontProps < 0 || nCharInfos < 0 || 8L * nFontProps + 12L * nCharInfos > available)
		{
			throw new BufferUnderflowException();
		}
	}

	/**
	 * Counts 60 fixed bytes plus 8 per property and 12 per character info, using the array lengths
	 * rather than the stored count fields. For example, 11 properties and 4 character infos give
	 * 60 + 88 + 48 = 196.
	 */
	public static int getSize(RawQueryFontReply response)
	{
		int requestSize = 60;
		requestSize += 8 * response.properties.length;
		requestSize += 12 * response.charInfos.length;
		return requestSize;
	}

	/**
	 * Builds a reply from separate fields without checking that nFontProps and nCharInfos match
	 * the array lengths. writeBody writes the counts as given and the arrays by their lengths, so
	 * callers must keep them equal.
	 */
	public static QueryFontReplyEnvelope create
	(
		int serverIndex,
		int clientIndex,
		long sequenceNumber,
		RawCHARINFO minBounds,
		RawCHARINFO maxBounds,
		short minCharOrByte2,
		short maxCharOrByte2,
		short defaultChar,
		int nFontProps,
		int drawDirection,
		byte minByte1,
		byte maxByte1,
		int allCharsExist,
		int fontAscent,
		int fontDescent,
		int nCharInfos,
		RawFONTPROP[] properties,
		RawCHARINFO[] charInfos
	)
	{
		RawQueryFontReply response = new RawQueryFontReply
		(
			clientIndex,
			sequenceNumber,
			minBounds,
			maxBounds,
			minCharOrByte2,
			maxCharOrByte2,
			defaultChar,
			nFontProps,
			drawDirection,
			minByte1,
			maxByte1,
			allCharsExist,
			fontAscent,
			fontDescent,
			nCharInfos,
			properties,
			charInfos
		);
		return new QueryFontReplyEnvelope(response, serverIndex);
	}

	/**
	 * Reads the body in wire order, starting after the 8 bytes that writeBody also leaves out of
	 * its size. The detail byte is not used, and clientIndex and sequenceNumber are passed
	 * straight into the reply.
	 */
	public static QueryFontReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
	{
		// Signed fields go through getINT16asInt, while attributes is read unsigned with
		// getCARD16, so bytes FF FF give -1 for a bearing but 65535 for attributes.
		int minBoundsleftSideBearing = buffer.getINT16asInt();
		int minBoundsrightSideBearing = buffer.getINT16asInt();
		int minBoundscharacterWidth = buffer.getINT16asInt();
		int minBoundsascent = buffer.getINT16asInt();
		int minBoundsdescent = buffer.getINT16asInt();
		int minBoundsattributes = buffer.getCARD16();
		RawCHARINFO minBounds = new RawCHARINFO(minBoundsleftSideBearing, minBoundsrightSideBearing, minBoundscharacterWidth, minBoundsascent, minBoundsdescent, minBoundsattributes);
		// Four pad bytes follow each bounds record. They are skipped here and written back as
		// padding by writeBody, so the record takes 16 bytes in the stream.
		buffer.skipPAD8(4);
		int maxBoundsleftSideBearing = buffer.getINT16asInt();
		int maxBoundsrightSideBearing = buffer.getINT16asInt();
		int maxBoundscharacterWidth = buffer.getINT16asInt();
		int maxBoundsascent = buffer.getINT16asInt();
		int maxBoundsdescent = buffer.getINT16asInt();
		int maxBoundsattributes = buffer.getCARD16();
		RawCHARINFO maxBounds = new RawCHARINFO(maxBoundsleftSideBearing, maxBoundsrightSideBearing, maxBoundscharacterWidth, maxBoundsascent, maxBoundsdescent, maxBoundsattributes);
		buffer.skipPAD8(4);
		short minCharOrByte2 = buffer.getCARD16asShort();
		short maxCharOrByte2 = buffer.getCARD16asShort();
		short defaultChar = buffer.getCARD16asShort();
		int nFontProps = buffer.getCARD16();
		int drawDirection = buffer.getCARD8asInt();
		byte minByte1 = buffer.getCARD8asByte();
		byte maxByte1 = buffer.getCARD8asByte();
		int allCharsExist = buffer.getCARD8asInt();
		int fontAscent = buffer.getINT16asInt();
		int fontDescent = buffer.getINT16asInt();
		// getCARD32asInt can return a negative int when the top bit is set; checkCounts rejects
		// such a value.
		int nCharInfos = buffer.getCARD32asInt();
		// length counts 4-byte units and is masked to treat it as unsigned. For example, length 7
		// allows 28 bytes: 2 properties and 1 character info need 16 + 12 = 28 and pass, while 2
		// character infos need 40 and throw.
		checkCounts(nFontProps, nCharInfos, 4L * (length & 0xFFFFFFFFL));
		RawFONTPROP[] properties = new RawFONTPROP[nFontProps];
		// Larger arrays are read in one bulk transfer and decoded by hand
		if (properties.length >= 11)
		{
			// i is a byte cursor into temp that advances 8 bytes per property and reaches
			// temp.length exactly at the end of the loop.
			int i = 0;
			byte[] temp = new byte[8 * properties.length];
			buffer.get(temp);
			// Both branches produce the same values as the per-field reads in the else branch, but
			// each must match the buffer's byte order. With bytes 01 00 00 00, little-endian gives
			// 1 and big-endian gives 16777216.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int y = 0; y < properties.length; y += 1)
				{
					// Java evaluates operands from left to right, so the four temp[i++] reads take
					// consecutive bytes in order. The & 0xFF stops sign extension before the
					// shift.
					int name_value = (temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8) | ((temp[i++] & 0xFF) << 16) | ((temp[i++] & 0xFF) << 24);
					RawATOM name = new RawATOM(name_value);
					int value = (temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8) | ((temp[i++] & 0xFF) << 16) | ((temp[i++] & 0xFF) << 24);
					properties[y] = new RawFONTPROP( name, value );
				}
			}
			else
			{
				for (int y = 0; y < properties.length; y += 1)
				{
					// Big-endian puts the first byte in the top 8 bits, which mirrors the
					// little-endian loop above.
					int name_value = ((temp[i++] & 0xFF) << 24) | ((temp[i++] & 0xFF) << 16) | ((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF);
					RawATOM name = new RawATOM(name_value);
					int value = ((temp[i++] & 0xFF) << 24) | ((temp[i++] & 0xFF) << 16) | ((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF);
					properties[y] = new RawFONTPROP( name, value );
				}
			}
		}
		else
		{
			for (int i = 0; i < properties.length; i += 1)
			{
				int name_value = buffer.getCARD32asInt();
				RawATOM name = new RawATOM(name_value);
				int value = buffer.getCARD32asInt();
				properties[i] = new RawFONTPROP( name, value );
			}
		}
		RawCHARINFO[] charInfos = new RawCHARINFO[nCharInfos];
		// Threshold for the bulk path on character infos; below it, each field is read separately.
		// Both paths consume 12 bytes per entry.
		if (charInfos.length >= 4)
		{
			int i = 0;
			byte[] temp = new byte[12 * charInfos.length];
			buffer.get(temp);
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int y = 0; y < charInfos.length; y += 1)
				{
					// The cast to short sign-extends the 16-bit value, so bytes FE FF in
					// little-endian become -2, just as getINT16asInt would return.
					int leftSideBearing = (short)((temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8));
					int rightSideBearing = (short)((temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8));
					int characterWidth = (short)((temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8));
					int ascent = (short)((temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8));
					int descent = (short)((temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8));
					// attributes is not cast to short, so it stays in 0..65535 to match getCARD16.
					int attributes = (temp[i++] & 0xFF) | ((temp[i++] & 0xFF) << 8);
					charInfos[y] = new RawCHARINFO( leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes );
				}
			}
			else
			{
				for (int y = 0; y < charInfos.length; y += 1)
				{
					int leftSideBearing = (short)(((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF));
					int rightSideBearing = (short)(((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF));
					int characterWidth = (short)(((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF));
					int ascent = (short)(((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF));
					int descent = (short)(((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF));
					int attributes = ((temp[i++] & 0xFF) << 8) | (temp[i++] & 0xFF);
					charInfos[y] = new RawCHARINFO( leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes );
				}
			}
		}
		else
		{
			for (int i = 0; i < charInfos.length; i += 1)
			{
				int leftSideBearing = buffer.getINT16asInt();
				int rightSideBearing = buffer.getINT16asInt();
				int characterWidth = buffer.getINT16asInt();
				int ascent = buffer.getINT16asInt();
				int descent = buffer.getINT16asInt();
				int attributes = buffer.getCARD16();
				charInfos[i] = new RawCHARINFO( leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes );
			}
		}
		// The reply keeps the count fields as read alongside the arrays sized from them, so here
		// they always agree.
		RawQueryFontReply response = new RawQueryFontReply
		(
			clientIndex,
			sequenceNumber,
			minBounds,
			maxBounds,
			minCharOrByte2,
			maxCharOrByte2,
			defaultChar,
			nFontProps,
			drawDirection,
			minByte1,
			maxByte1,
			allCharsExist,
			fontAscent,
			fontDescent,
			nCharInfos,
			properties,
			charInfos
		);
		return new QueryFontReplyEnvelope(response, serverIndex);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer)
	{
		// Requests space for the size minus 8. The 8 bytes not counted are not written by this
		// method, and the static writeBody fills exactly the rest: 52 fixed bytes plus the tables.
		XByteBuffer payload = buffer.need(getSize() - 8);
		writeBody(response, payload);
	}

	/**
	 * Writes fields in the same order and widths that readBody reads. Any change to one method
	 * must be made to the other.
	 */
	public static void writeBody(RawQueryFontReply response, XByteBuffer buffer)
	{
		buffer.putINT16asInt(response.minBounds.leftSideBearing);
		buffer.putINT16asInt(response.minBounds.rightSideBearing);
		buffer.putINT16asInt(response.minBounds.characterWidth);
		buffer.putINT16asInt(response.minBounds.ascent);
		buffer.putINT16asInt(response.minBounds.descent);
		buffer.putCARD16(response.minBounds.attributes);
		// Writes the four pad bytes that readBody skips after each bounds record.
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
		buffer.putCARD16(response.nFontProps);
		buffer.putCARD8asInt(response.drawDirection);
		buffer.putCARD8asByte(response.minByte1);
		buffer.putCARD8asByte(response.maxByte1);
		buffer.putCARD8asInt(response.allCharsExist);
		buffer.putINT16asInt(response.fontAscent);
		buffer.putINT16asInt(response.fontDescent);
		// nFontProps and nCharInfos are written from the stored fields, while the loops below use
		// the array lengths.
		buffer.putCARD32asInt(response.nCharInfos);
		// Larger arrays are encoded by hand and written in one bulk transfer
		if (response.properties.length >= 11)
		{
			// Builds the whole property table in memory with the same layout the bulk path of
			// readBody expects, then copies it in one put.
			int i = 0;
			byte[] temp = new byte[8 * response.properties.length];
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int y = 0; y < response.properties.length; y += 1)
				{
					// The byte cast keeps only the low 8 bits, so the arithmetic shift on negative
					// values is harmless. For example, name.value -1 gives four FF bytes.
					temp[i++] = (byte)response.properties[y].name.value;
					temp[i++] = (byte)(response.properties[y].name.value >> 8);
					temp[i++] = (byte)(response.properties[y].name.value >> 16);
					temp[i++] = (byte)(response.properties[y].name.value >> 24);
					temp[i++] = (byte)response.properties[y].value;
					temp[i++] = (byte)(response.properties[y].value >> 8);
					temp[i++] = (byte)(response.properties[y].value >> 16);
					temp[i++] = (byte)(response.properties[y].value >> 24);
				}
			}
			else
			{
				for (int y = 0; y < response.properties.length; y += 1)
				{
					temp[i++] = (byte)(response.properties[y].name.value >> 24);
					temp[i++] = (byte)(response.properties[y].name.value >> 16);
					temp[i++] = (byte)(response.properties[y].name.value >> 8);
					temp[i++] = (byte)response.properties[y].name.value;
					temp[i++] = (byte)(response.properties[y].value >> 24);
					temp[i++] = (byte)(response.properties[y].value >> 16);
					temp[i++] = (byte)(response.properties[y].value >> 8);
					temp[i++] = (byte)response.properties[y].value;
				}
			}
			// Only reached after temp is fully filled: 8 bytes for each property.
			buffer.put(temp);
		}
		else
		{
			for (int i = 0; i < response.properties.length; i += 1)
			{
				buffer.putCARD32asInt(response.properties[i].name.value);
				buffer.putCARD32asInt(response.properties[i].value);
			}
		}
		// The same threshold of 4 as readBody. Either path emits 12 bytes per character info, so
		// the choice only affects speed.
		if (response.charInfos.length >= 4)
		{
			int i = 0;
			byte[] temp = new byte[12 * response.charInfos.length];
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int y = 0; y < response.charInfos.length; y += 1)
				{
					// Little-endian puts the low byte first. For example, leftSideBearing -2
					// becomes FE FF, which readBody turns back into -2 through its short cast.
					temp[i++] = (byte)response.charInfos[y].leftSideBearing;
					temp[i++] = (byte)(response.charInfos[y].leftSideBearing >> 8);
					temp[i++] = (byte)response.charInfos[y].rightSideBearing;
					temp[i++] = (byte)(response.charInfos[y].rightSideBearing >> 8);
					temp[i++] = (byte)response.charInfos[y].characterWidth;
					temp[i++] = (byte)(response.charInfos[y].characterWidth >> 8);
					temp[i++] = (byte)response.charInfos[y].ascent;
					temp[i++] = (byte)(response.charInfos[y].ascent >> 8);
					temp[i++] = (byte)response.charInfos[y].descent;
					temp[i++] = (byte)(response.charInfos[y].descent >> 8);
					temp[i++] = (byte)response.charInfos[y].attributes;
					temp[i++] = (byte)(response.charInfos[y].attributes >> 8);
				}
			}
			else
			{
				for (int y = 0; y < response.charInfos.length; y += 1)
				{
					// Big-endian puts the high byte first, so the -2 example becomes FF FE.
					temp[i++] = (byte)(response.charInfos[y].leftSideBearing >> 8);
					temp[i++] = (byte)response.charInfos[y].leftSideBearing;
					temp[i++] = (byte)(response.charInfos[y].rightSideBearing >> 8);
					temp[i++] = (byte)response.charInfos[y].rightSideBearing;
					temp[i++] = (byte)(response.charInfos[y].characterWidth >> 8);
					temp[i++] = (byte)response.charInfos[y].characterWidth;
					temp[i++] = (byte)(response.charInfos[y].ascent >> 8);
					temp[i++] = (byte)response.charInfos[y].ascent;
					temp[i++] = (byte)(response.charInfos[y].descent >> 8);
					temp[i++] = (byte)response.charInfos[y].descent;
					temp[i++] = (byte)(response.charInfos[y].attributes >> 8);
					temp[i++] = (byte)response.charInfos[y].attributes;
				}
			}
			buffer.put(temp);
		}
		else
		{
			// Per-field writes, whose byte order is handled inside XByteBuffer.
			for (int i = 0; i < response.charInfos.length; i += 1)
			{
				buffer.putINT16asInt(response.charInfos[i].leftSideBearing);
				buffer.putINT16asInt(response.charInfos[i].rightSideBearing);
				buffer.putINT16asInt(response.charInfos[i].characterWidth);
				buffer.putINT16asInt(response.charInfos[i].ascent);
				buffer.putINT16asInt(response.charInfos[i].descent);
				buffer.putCARD16(response.charInfos[i].attributes);
			}
		}
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		encode(response, requestCache, clientCache, buffer);
	}

	/**
	 * Pad bytes are not part of the compressed stream, since writeBody regenerates them. The
	 * client index and sequence number are not encoded either, because decode takes them from its
	 * caches.
	 */
	public static void encode(RawQueryFontReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		// Each call names a cache by its key string and passes numeric arguments that decode must
		// repeat exactly. Reusing a key for another field would mix their histories.
		buffer.encodeINT16asInt(response.minBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.leftSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.rightSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.characterWidth, clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.characterWidth", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.ascent, clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.ascent", 8), 16);
		buffer.encodeINT16asInt(response.minBounds.descent, clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.descent", 8), 16);
		buffer.encodeCARD16(response.minBounds.attributes, clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.attributes", 0, 2), 16, 2);
		buffer.encodeINT16asInt(response.maxBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.leftSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.rightSideBearing", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.characterWidth, clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.characterWidth", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.ascent, clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.ascent", 8), 16);
		buffer.encodeINT16asInt(response.maxBounds.descent, clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.descent", 8), 16);
		buffer.encodeCARD16(response.maxBounds.attributes, clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.attributes", 0, 2), 16, 2);
		buffer.encodeCARD16asShort(response.minCharOrByte2, clientCache.responseCache.getShortCache("RawQueryFontReply.minCharOrByte2", 0, 9), 16, 9);
		buffer.encodeCARD16asShort(response.maxCharOrByte2, clientCache.responseCache.getShortCache("RawQueryFontReply.maxCharOrByte2", 0, 9), 16, 9);
		buffer.encodeCARD16asShort(response.defaultChar, clientCache.responseCache.getShortCache("RawQueryFontReply.defaultChar", 0, 9), 16, 9);
		buffer.encodeCARD16(response.nFontProps, clientCache.responseCache.getShortCache("RawQueryFontReply.nFontProps", 0, 8), 16, 8);
		// drawDirection and allCharsExist are coded as members of DrawDirection and XBoolean
		// rather than as raw numbers.
		buffer.encodeENUMasInt(response.drawDirection, DrawDirection.class);
		// minByte1 and maxByte1 are coded without a cache.
		buffer.encodeCARD8asByte(response.minByte1);
		buffer.encodeCARD8asByte(response.maxByte1);
		buffer.encodeENUMasInt(response.allCharsExist, XBoolean.class);
		buffer.encodeINT16asInt(response.fontAscent, clientCache.responseCache.getShortCache("RawQueryFontReply.fontAscent", 0, 9), 16, 9);
		buffer.encodeINT16asInt(response.fontDescent, clientCache.responseCache.getShortCache("RawQueryFontReply.fontDescent", 0, 9), 16, 9);
		// decode sizes the arrays from these encoded counts, not from how many entries follow. So
		// the counts must equal the array lengths, or the stream loses its alignment.
		buffer.encodeCARD32asInt(response.nCharInfos, clientCache.responseCache.getIntCache("RawQueryFontReply.nCharInfos", 0, 10), 32, 10);
		// Every property shares one cache per field, so each entry is coded against the state left
		// by the one before it. Changing the loop order would change the output.
		for (int i = 0; i < response.properties.length; i += 1)
		{
			buffer.encodeCARD32asInt(response.properties[i].name.value, clientCache.responseCache.getIntCache("RawQueryFontReply.properties.name.value", 0, 7), 32, 7);
			buffer.encodeCARD32asInt(response.properties[i].value, clientCache.responseCache.getIntCache("RawQueryFontReply.properties.value", 0, 8), 32, 8);
		}
		// Character infos are coded one at a time even when the wire path would use a bulk copy;
		// the wire thresholds do not apply here.
		for (int i = 0; i < response.charInfos.length; i += 1)
		{
			buffer.encodeINT16asInt(response.charInfos[i].leftSideBearing, clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.leftSideBearing", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].rightSideBearing, clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.rightSideBearing", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].characterWidth, clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.characterWidth", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].ascent, clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.ascent", 8), 16);
			buffer.encodeINT16asInt(response.charInfos[i].descent, clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.descent", 8), 16);
			buffer.encodeCARD16(response.charInfos[i].attributes, clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.attributes", 0, 2), 16, 2);
		}
	}

	/**
	 * Reads fields in exactly the order that encode writes them, using the same keys and
	 * arguments. Each decode updates the same cache that encode updated on the other side.
	 */
	public static QueryFontReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int minBoundsleftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.leftSideBearing", 8), 16);
		int minBoundsrightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.rightSideBearing", 8), 16);
		int minBoundscharacterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.characterWidth", 8), 16);
		int minBoundsascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.ascent", 8), 16);
		int minBoundsdescent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.descent", 8), 16);
		int minBoundsattributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryFontReply.minBounds.attributes", 0, 2), 16, 2);
		RawCHARINFO minBounds = new RawCHARINFO(minBoundsleftSideBearing, minBoundsrightSideBearing, minBoundscharacterWidth, minBoundsascent, minBoundsdescent, minBoundsattributes);
		int maxBoundsleftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.leftSideBearing", 8), 16);
		int maxBoundsrightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.rightSideBearing", 8), 16);
		int maxBoundscharacterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.characterWidth", 8), 16);
		int maxBoundsascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.ascent", 8), 16);
		int maxBoundsdescent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.descent", 8), 16);
		int maxBoundsattributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryFontReply.maxBounds.attributes", 0, 2), 16, 2);
		RawCHARINFO maxBounds = new RawCHARINFO(maxBoundsleftSideBearing, maxBoundsrightSideBearing, maxBoundscharacterWidth, maxBoundsascent, maxBoundsdescent, maxBoundsattributes);
		short minCharOrByte2 = buffer.decodeCARD16asShort(clientCache.responseCache.getShortCache("RawQueryFontReply.minCharOrByte2", 0, 9), 16, 9);
		short maxCharOrByte2 = buffer.decodeCARD16asShort(clientCache.responseCache.getShortCache("RawQueryFontReply.maxCharOrByte2", 0, 9), 16, 9);
		short defaultChar = buffer.decodeCARD16asShort(clientCache.responseCache.getShortCache("RawQueryFontReply.defaultChar", 0, 9), 16, 9);
		// nFontProps is a CARD16, so it cannot be negative. nCharInfos below can be, and
		// checkCounts rejects it.
		int nFontProps = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryFontReply.nFontProps", 0, 8), 16, 8);
		int drawDirection = buffer.decodeENUMasInt(DrawDirection.class);
		byte minByte1 = buffer.decodeCARD8asByte();
		byte maxByte1 = buffer.decodeCARD8asByte();
		int allCharsExist = buffer.decodeENUMasInt(XBoolean.class);
		int fontAscent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.fontAscent", 0, 9), 16, 9);
		int fontDescent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.fontDescent", 0, 9), 16, 9);
		int nCharInfos = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawQueryFontReply.nCharInfos", 0, 10), 32, 10);
		// With no length field in the compressed stream, the limit is set so that 60 +
		// 8·nFontProps + 12·nCharInfos stays within Integer.MAX_VALUE, which keeps getSize from
		// overflowing.
		checkCounts(nFontProps, nCharInfos, Integer.MAX_VALUE - 60L);
		RawFONTPROP[] properties = new RawFONTPROP[nFontProps];
		for (int i = 0; i < properties.length; i += 1)
		{
			int name_value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawQueryFontReply.properties.name.value", 0, 7), 32, 7);
			RawATOM name = new RawATOM(name_value);
			int value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawQueryFontReply.properties.value", 0, 8), 32, 8);
			properties[i] = new RawFONTPROP( name, value );
		}
		RawCHARINFO[] charInfos = new RawCHARINFO[nCharInfos];
		for (int i = 0; i < charInfos.length; i += 1)
		{
			int leftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.leftSideBearing", 8), 16);
			int rightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.rightSideBearing", 8), 16);
			int characterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.characterWidth", 8), 16);
			int ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.ascent", 8), 16);
			int descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.descent", 8), 16);
			int attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryFontReply.charInfos.attributes", 0, 2), 16, 2);
			charInfos[i] = new RawCHARINFO( leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes );
		}
		// The client index and sequence number come from clientCache and requestCache rather than
		// from the stream.
		RawQueryFontReply response = new RawQueryFontReply
		(
			clientCache.index,
			requestCache.sequenceNumber,
			minBounds,
			maxBounds,
			minCharOrByte2,
			maxCharOrByte2,
			defaultChar,
			nFontProps,
			drawDirection,
			minByte1,
			maxByte1,
			allCharsExist,
			fontAscent,
			fontDescent,
			nCharInfos,
			properties,
			charInfos
		);
		return new QueryFontReplyEnvelope(response, serverIndex);
	}

	/**
	 * Lets a dispatcher build, parse or decode this reply from the QUERY_FONT opcode without
	 * naming the class.
	 */
	public static final IReplyFactory<RawQueryFontReply> factory = new IReplyFactory<RawQueryFontReply>()
	{
		public final OpCode getMajorOpCode()
		{
			return OpCode.QUERY_FONT;
		}

		// QueryFont has no minor opcode, so this returns null.
		public final Enum getMinorOpCode()
		{
			return null;
		}

		public final QueryFontReplyEnvelope create(int serverIndex, RawQueryFontReply response)
		{
			return new QueryFontReplyEnvelope(response, serverIndex);
		}

		// Drops the detail byte, which the QueryFont reply does not use.
		public final QueryFontReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
		{
			return QueryFontReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
		}

		public final QueryFontReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return QueryFontReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};
}
