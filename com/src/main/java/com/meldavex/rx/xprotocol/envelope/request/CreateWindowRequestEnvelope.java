/*
 * Converts an X CreateWindow request between three forms. The first is raw wire bytes, handled by
 * readBody and writeBody. The second is a bit-packed compressed stream, handled by decode and
 * encode. The third is a copy whose resource IDs have been remapped by a translator. Every path
 * walks the same fixed header fields, then the optional attribute values in ascending value-mask
 * bit order from 0x1 to 0x4000, then an int list whenever any bit above 0x7fff is set. getSize
 * supplies the byte count used by writeBody and encode, and the static factory exposes all paths
 * to generic request handling. Encode and decode must visit fields in identical order with
 * identical caches, or the compressed stream falls out of step.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateWindowRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds one RawCreateWindowRequest in the superclass's request field; the instance overrides at
 * the bottom only forward that request to the static codec methods.
 */
public final class CreateWindowRequestEnvelope extends XRequestEnvelope<RawCreateWindowRequest>
{
	/**
	 * Entry point used by generic request dispatch; each method either reports fixed properties of
	 * this request kind or delegates to a static method of the envelope.
	 */
	public static final IRequestFactory<RawCreateWindowRequest> factory = new IRequestFactory<RawCreateWindowRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.CREATE_WINDOW;
		}
		// There is no minor opcode; the request is identified by its major opcode alone.
		public Enum getMinorOpCode()
		{
			return null;
		}
		// Reports that this request consumes a sequence number and, below, that it is not treated
		// as synchronous.
		public boolean hasSequenceNumber()
		{
			return true;
		}
		public boolean isSynchronous()
		{
			return false;
		}
		public CreateWindowRequestEnvelope create(RawCreateWindowRequest request)
		{
			return new CreateWindowRequestEnvelope(request);
		}
		public CreateWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
				throws ErrorException
		{
			return CreateWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer);
		}
		public CreateWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return CreateWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		// Builds a new request with remapped IDs rather than modifying the input; the window,
		// parent and visual are always remapped, while attribute IDs are remapped only when their
		// mask bit says they are present.
		public RawCreateWindowRequest translate(RawCreateWindowRequest request, ITranslator translator)
		{
			int xid = translator.translateXID(request.windowID.xid);
			RawWINDOW windowID = new RawWINDOW(xid);
			xid = translator.translateXID(request.parentID.xid);
			RawWINDOW parentID = new RawWINDOW(xid);
			// The visual goes through translateVisual, a mapping separate from the one
			// translateXID applies to windows, pixmaps, colormaps and cursors.
			xid = translator.translateVisual(request.rawVisualID.xid);
			RawVISUALID rawVisualID = new RawVISUALID(xid);
			
			// Only the background pixmap (0x1), border pixmap (0x4), colormap (0x2000) and cursor
			// (0x4000) hold resource IDs; an absent one stays null, matching what readBody and
			// decode produce for a cleared bit.
			RawDRAWABLE backgroundPixmap = null;
			if ((request.attributes.valueMask & 0x1) != 0)
			{
				xid = translator.translateXID(request.attributes.backgroundPixmap.xid);
				backgroundPixmap = new RawDRAWABLE(xid);
			}
			RawDRAWABLE borderPixmap = null;
			if ((request.attributes.valueMask & 0x4) != 0)
			{
				xid = translator.translateXID(request.attributes.borderPixmap.xid);
				borderPixmap = new RawDRAWABLE(xid);
			}
			RawCOLORMAP colormapID = null;
			if ((request.attributes.valueMask & 0x2000) != 0)
			{
				xid = translator.translateXID(request.attributes.colormapID.xid);
				colormapID = new RawCOLORMAP(xid);
			}
			RawCURSOR cursor = null;
			if ((request.attributes.valueMask & 0x4000) != 0)
			{
				xid = translator.translateXID(request.attributes.cursor.xid);
				cursor = new RawCURSOR(xid);
			}
			
			// The value mask and all non-ID attribute values, such as pixels, gravities and event
			// masks, are carried over unchanged, so the translated request serializes with the
			// same field layout.
			RawWINDOW_ATTRIBUTES attributes =
				new RawWINDOW_ATTRIBUTES(request.attributes.valueMask, backgroundPixmap, request.attributes.backgroundPixel,
					borderPixmap, request.attributes.borderPixel, request.attributes.bitGravity, request.attributes.winGravity,
					request.attributes.backingStore, request.attributes.backingPlanes, request.attributes.backingPixel,
					request.attributes.overrideRedirect, request.attributes.saveUnder, request.attributes.eventMask,
					request.attributes.doNotPropagateMask, colormapID, cursor);
								
			// Client index and sequence number come from the translator, not the input request, so
			// the result belongs to the playback session; the pad array is passed on by reference.
			return new RawCreateWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.depth,
				windowID, parentID, request.x, request.y, request.width, request.height, request.borderWidth,
				request.windowClassValue, rawVisualID, attributes, request.pad);
		}
	};
	
	public CreateWindowRequestEnvelope(RawCreateWindowRequest request)
	{
		super(request);
	}
	
	/**
	 * Returns the full request size in bytes, 4-byte header included. For example, a mask of
	 * 0x1|0x800 gives 32 + 4 + 4 = 40, which encode turns into a length of 10 four-byte units.
	 */
	public static int getSize(RawCreateWindowRequest request)
	{
		// 32 bytes covers the 4-byte header plus window 4, parent 4, six 16-bit fields 12, visual
		// 4 and value mask 4.
		int size = 0x20;
		
		if ((request.attributes.valueMask & 0x1) != 0)
		{
			size += 4;  // request.attributes.backgroundPixmap
		}
		if ((request.attributes.valueMask & 0x2) != 0)
		{
			size += 4;  // request.attributes.backgroundPixel
		}
		if ((request.attributes.valueMask & 0x4) != 0)
		{
			size += 4;  // request.attributes.borderPixmap
		}
		if ((request.attributes.valueMask & 0x8) != 0)
		{
			size += 4;  // request.attributes.borderPixel
		}
		if ((request.attributes.valueMask & 0x10) != 0)
		{
			size += 4;  // request.attributes.bitGravity
		}
		if ((request.attributes.valueMask & 0x20) != 0)
		{
			size += 4;  // request.attributes.winGravity
		}
		if ((request.attributes.valueMask & 0x40) != 0)
		{
			size += 4;  // request.attributes.backingStore
		}
		if ((request.attributes.valueMask & 0x80) != 0)
		{
			size += 4;  // request.attributes.backingPlanes
		}
		if ((request.attributes.valueMask & 0x100) != 0)
		{
			size += 4;  // request.attributes.backingPixel
		}
		if ((request.attributes.valueMask & 0x200) != 0)
		{
			size += 4;  // request.attributes.overrideRedirect
		}
		if ((request.attributes.valueMask & 0x400) != 0)
		{
			size += 4;  // request.attributes.saveUnder
		}
		if ((request.attributes.valueMask & 0x800) != 0)
		{
			size += 4;  // request.attributes.eventMask
		}
		if ((request.attributes.valueMask & 0x1000) != 0)
		{
			size += 4;  // request.attributes.doNotPropagateMask
		}
		if ((request.attributes.valueMask & 0x2000) != 0)
		{
			size += 4;  // request.attributes.colormapID
		}
		if ((request.attributes.valueMask & 0x4000) != 0)
		{
			size += 4;  // request.attributes.cursor
		}
		// Any mask bit above 0x7fff means a trailing int list is present; it costs 4 bytes per
		// element, and pad must be non-null in that case or this line throws NullPointerException.
		if ((request.attributes.valueMask & ~0x7fff) != 0)
		{
			size += 4 * (request.pad).length;  // request.pad
		}
		
		return size;
	}

	/**
	 * Convenience builder that assembles the raw request from its separate fields and wraps it.
	 */
	public static CreateWindowRequestEnvelope create(int clientIndex, long sequenceNumber, short depth,
		RawWINDOW windowID, RawWINDOW parentID, short x, short y, int width, int height, int borderWidth,
		int windowClassValue, RawVISUALID rawVisualID, RawWINDOW_ATTRIBUTES attributes, int[] pad)
	{
		RawCreateWindowRequest request = new RawCreateWindowRequest(clientIndex, sequenceNumber, depth,
			windowID, parentID, x, y, width, height, borderWidth, windowClassValue, rawVisualID, attributes, pad);
		return new CreateWindowRequestEnvelope(request);
	}
	
	/**
	 * Parses the body that follows the 4-byte request header, in exact wire order; the buffer must
	 * already be positioned just past that header.
	 */
	public static CreateWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
		int length, XByteBuffer buffer) throws ErrorException
	{
		// The depth travels in the header's detail byte; masking with 0xff reads it unsigned, so a
		// detail of (byte)-1 becomes depth 255, not -1.
		short depth = (short)(detail & 0xff);
		int xid = buffer.getCARD32asInt();
		RawWINDOW windowID = new RawWINDOW(xid);
		xid = buffer.getCARD32asInt();
		RawWINDOW parentID = new RawWINDOW(xid);
		short x = buffer.getINT16();
		short y = buffer.getINT16();
		int width = buffer.getCARD16();
		int height = buffer.getCARD16();
		int borderWidth = buffer.getCARD16();
		int windowClassValue = buffer.getCARD16();
		xid = buffer.getCARD32asInt();
		RawVISUALID rawVisualID = new RawVISUALID(xid);
		// The value mask decides which of the following 32-bit words exist; each set bit, taken
		// from 0x1 upward, consumes exactly one word, and a cleared bit consumes nothing.
		int valueMask = buffer.getCARD32asInt();
		RawDRAWABLE backgroundPixmap = null;
		if ((valueMask & 0x1) != 0)
		{
			xid = buffer.getCARD32asInt();
			backgroundPixmap = new RawDRAWABLE(xid);
		}
		// Absent numeric attributes default to 0, and absent ID attributes stay null; writeBody
		// and encode never read them while the bit is clear.
		int backgroundPixel = 0;
		if ((valueMask & 0x2) != 0)
		{
			backgroundPixel = buffer.getCARD32asInt();
		}
		RawDRAWABLE borderPixmap = null;
		if ((valueMask & 0x4) != 0)
		{
			xid = buffer.getCARD32asInt();
			borderPixmap = new RawDRAWABLE(xid);
		}
		int borderPixel = 0;
		if ((valueMask & 0x8) != 0)
		{
			borderPixel = buffer.getCARD32asInt();
		}
		int bitGravity = 0;
		if ((valueMask & 0x10) != 0)
		{
			bitGravity = buffer.getCARD32asInt();
		}
		int winGravity = 0;
		if ((valueMask & 0x20) != 0)
		{
			winGravity = buffer.getCARD32asInt();
		}
		int backingStore = 0;
		if ((valueMask & 0x40) != 0)
		{
			backingStore = buffer.getCARD32asInt();
		}
		int backingPlanes = 0;
		if ((valueMask & 0x80) != 0)
		{
			backingPlanes = buffer.getCARD32asInt();
		}
		int backingPixel = 0;
		if ((valueMask & 0x100) != 0)
		{
			backingPixel = buffer.getCARD32asInt();
		}
		int overrideRedirect = 0;
		if ((valueMask & 0x200) != 0)
		{
			overrideRedirect = buffer.getCARD32asInt();
		}
		int saveUnder = 0;
		if ((valueMask & 0x400) != 0)
		{
			saveUnder = buffer.getCARD32asInt();
		}
		int eventMask = 0;
		if ((valueMask & 0x800) != 0)
		{
			eventMask = buffer.getCARD32asInt();
		}
		int doNotPropagateMask = 0;
		if ((valueMask & 0x1000) != 0)
		{
			doNotPropagateMask = buffer.getCARD32asInt();
		}
		RawCOLORMAP colormapID = null;
		if ((valueMask & 0x2000) != 0)
		{
			xid = buffer.getCARD32asInt();
			colormapID = new RawCOLORMAP(xid);
		}
		RawCURSOR cursor = null;
		if ((valueMask & 0x4000) != 0)
		{
			xid = buffer.getCARD32asInt();
			cursor = new RawCURSOR(xid);
		}
		RawWINDOW_ATTRIBUTES attributes =
			new RawWINDOW_ATTRIBUTES(valueMask, backgroundPixmap, backgroundPixel, borderPixmap, borderPixel,
				bitGravity, winGravity, backingStore, backingPlanes, backingPixel, overrideRedirect, saveUnder,
				eventMask, doNotPropagateMask, colormapID, cursor);
		// The trailing list is read only when bits above 0x7fff are set; its element count comes
		// from getPadLength, using the request length from the header and the parsed attributes.
		int[] pad = null;
		if ((attributes.valueMask & ~0x7fff) != 0)
		{
			pad = new int[RawCreateWindowRequest.getPadLength(length, attributes)];
			buffer.getLISTofINT32(pad);
		}
		RawCreateWindowRequest request =
			new RawCreateWindowRequest(clientIndex, sequenceNumber, depth, windowID, parentID, x, y,
				width, height, borderWidth, windowClassValue, rawVisualID, attributes, pad);
		return new CreateWindowRequestEnvelope(request);
	}
	
	/**
	 * Writes the body after the 4-byte header, in the same order readBody consumes it. When an ID
	 * attribute's mask bit is set, its object is dereferenced, so it must be non-null.
	 */
	public static void writeBody(RawCreateWindowRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.windowID.xid);
		buffer.putCARD32asInt(request.parentID.xid);
		buffer.putINT16(request.x);
		buffer.putINT16(request.y);
		buffer.putCARD16(request.width);
		buffer.putCARD16(request.height);
		buffer.putCARD16(request.borderWidth);
		buffer.putCARD16(request.windowClassValue);
		buffer.putCARD32asInt(request.rawVisualID.xid);
		buffer.putCARD32asInt(request.attributes.valueMask);
		if ((request.attributes.valueMask & 0x1) != 0)
		{
			buffer.putCARD32asInt(request.attributes.backgroundPixmap.xid);
		}
		if ((request.attributes.valueMask & 0x2) != 0)
		{
			buffer.putCARD32asInt(request.attributes.backgroundPixel);
		}
		if ((request.attributes.valueMask & 0x4) != 0)
		{
			buffer.putCARD32asInt(request.attributes.borderPixmap.xid);
		}
		if ((request.attributes.valueMask & 0x8) != 0)
		{
			buffer.putCARD32asInt(request.attributes.borderPixel);
		}
		if ((request.attributes.valueMask & 0x10) != 0)
		{
			buffer.putCARD32asInt(request.attributes.bitGravity);
		}
		if ((request.attributes.valueMask & 0x20) != 0)
		{
			buffer.putCARD32asInt(request.attributes.winGravity);
		}
		if ((request.attributes.valueMask & 0x40) != 0)
		{
			buffer.putCARD32asInt(request.attributes.backingStore);
		}
		if ((request.attributes.valueMask & 0x80) != 0)
		{
			buffer.putCARD32asInt(request.attributes.backingPlanes);
		}
		if ((request.attributes.valueMask & 0x100) != 0)
		{
			buffer.putCARD32asInt(request.attributes.backingPixel);
		}
		if ((request.attributes.valueMask & 0x200) != 0)
		{
			buffer.putCARD32asInt(request.attributes.overrideRedirect);
		}
		if ((request.attributes.valueMask & 0x400) != 0)
		{
			buffer.putCARD32asInt(request.attributes.saveUnder);
		}
		if ((request.attributes.valueMask & 0x800) != 0)
		{
			buffer.putCARD32asInt(request.attributes.eventMask);
		}
		if ((request.attributes.valueMask & 0x1000) != 0)
		{
			buffer.putCARD32asInt(request.attributes.doNotPropagateMask);
		}
		if ((request.attributes.valueMask & 0x2000) != 0)
		{
			buffer.putCARD32asInt(request.attributes.colormapID.xid);
		}
		if ((request.attributes.valueMask & 0x4000) != 0)
		{
			buffer.putCARD32asInt(request.attributes.cursor.xid);
		}
		if ((request.attributes.valueMask & ~0x7fff) != 0)
		{
			buffer.putLISTofINT32(request.pad);
		}
	}

	/**
	 * Reverses encode field by field. Each value is read with the same cache object and bit width
	 * the encoder used for it; any change to the order or cache choice here must be mirrored in
	 * encode.
	 */
	public static CreateWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The length is consumed first because the stream starts with it; it is needed later only
		// to size the trailing list.
		int length = buffer.decodeLength();
		short depth = buffer.decodeCARD8(clientCache.requestCache.getByteCache(
			"RawCreateWindowRequest.depth", 8), 8);
		int xid = 0;
		// A one-bit flag precedes each XID: 1 means a full 32-bit value follows, and 0 means the
		// top three bits are zero and only 29 bits were sent.
		if (buffer.readLowOrderNBits(1) == 1)
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		}
		else
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		}
		RawWINDOW windowID = new RawWINDOW(xid);
		xid = 0;
		if (buffer.readLowOrderNBits(1) == 1)
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		}
		else
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		}
		RawWINDOW parentID = new RawWINDOW(xid);
		// Each 16-bit geometry field gets its own named short cache, so values repeated in that
		// field across requests are looked up separately from the other fields.
		short x = buffer.decodeINT16(clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.x", 8), 16);
		short y = buffer.decodeINT16(clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.y", 8), 16);
		int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.width", 8), 16);
		int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.height", 8), 16);
		int borderWidth = buffer.decodeCARD16(clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.borderWidth", 8), 16);
		int windowClassValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.windowClassValue", 8), 16);
		xid = 0;
		if (buffer.readLowOrderNBits(1) == 1)
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.visualCache, 32);
		}
		else
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.visualCache, 29);
		}
		RawVISUALID rawVisualID = new RawVISUALID(xid);
		// The value mask itself is decoded without a cache, unlike the fields it governs.
		int valueMask = buffer.decodeCARD32asInt();
		RawDRAWABLE backgroundPixmap = null;
		if ((valueMask & 0x1) != 0)
		{
			xid = 0;
			if (buffer.readLowOrderNBits(1) == 1)
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
			}
			else
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
			}
			backgroundPixmap = new RawDRAWABLE(xid);
		}
		int backgroundPixel = 0;
		if ((valueMask & 0x2) != 0)
		{
			backgroundPixel = buffer.decodeCARD32asInt(clientCache.requestCache.pixelCache, 32);
		}
		RawDRAWABLE borderPixmap = null;
		if ((valueMask & 0x4) != 0)
		{
			xid = 0;
			if (buffer.readLowOrderNBits(1) == 1)
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
			}
			else
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
			}
			borderPixmap = new RawDRAWABLE(xid);
		}
		int borderPixel = 0;
		if ((valueMask & 0x8) != 0)
		{
			borderPixel = buffer.decodeCARD32asInt(clientCache.requestCache.pixelCache, 32);
		}
		int bitGravity = 0;
		if ((valueMask & 0x10) != 0)
		{
			// Gravity, backing-store hint and boolean attributes are decoded as members of their
			// enum class rather than as raw 32-bit words.
			bitGravity = buffer.decodeENUMasInt(Gravity.class);
		}
		int winGravity = 0;
		if ((valueMask & 0x20) != 0)
		{
			winGravity = buffer.decodeENUMasInt(Gravity.class);
		}
		int backingStore = 0;
		if ((valueMask & 0x40) != 0)
		{
			backingStore = buffer.decodeENUMasInt(BackingStoreHint.class);
		}
		int backingPlanes = 0;
		if ((valueMask & 0x80) != 0)
		{
			// Backing planes, pixels and event masks share type-specific caches: pixelCache serves
			// background, border and backing pixels, and eventMaskCache serves both event masks.
			backingPlanes = buffer.decodeCARD32asInt(clientCache.requestCache.planeMaskCache, 32);
		}
		int backingPixel = 0;
		if ((valueMask & 0x100) != 0)
		{
			backingPixel = buffer.decodeCARD32asInt(clientCache.requestCache.pixelCache, 32);
		}
		int overrideRedirect = 0;
		if ((valueMask & 0x200) != 0)
		{
			overrideRedirect = buffer.decodeENUMasInt(XBoolean.class);
		}
		int saveUnder = 0;
		if ((valueMask & 0x400) != 0)
		{
			saveUnder = buffer.decodeENUMasInt(XBoolean.class);
		}
		int eventMask = 0;
		if ((valueMask & 0x800) != 0)
		{
			eventMask = buffer.decodeCARD32asInt(clientCache.requestCache.eventMaskCache, 32);
		}
		int doNotPropagateMask = 0;
		if ((valueMask & 0x1000) != 0)
		{
			doNotPropagateMask = buffer.decodeCARD32asInt(clientCache.requestCache.eventMaskCache, 32);
		}
		RawCOLORMAP colormapID = null;
		if ((valueMask & 0x2000) != 0)
		{
			xid = 0;
			if (buffer.readLowOrderNBits(1) == 1)
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
			}
			else
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
			}
			colormapID = new RawCOLORMAP(xid);
		}
		RawCURSOR cursor = null;
		if ((valueMask & 0x4000) != 0)
		{
			xid = 0;
			if (buffer.readLowOrderNBits(1) == 1)
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
			}
			else
			{
				xid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
			}
			cursor = new RawCURSOR(xid);
		}
		RawWINDOW_ATTRIBUTES attributes =
			new RawWINDOW_ATTRIBUTES(valueMask, backgroundPixmap, backgroundPixel, borderPixmap, borderPixel,
				bitGravity, winGravity, backingStore, backingPlanes, backingPixel, overrideRedirect, saveUnder,
				eventMask, doNotPropagateMask, colormapID, cursor);
		int[] pad = null;
		if ((attributes.valueMask & ~0x7fff) != 0)
		{
			// The list length is recomputed from the decoded length and attributes, the same way
			// readBody does, so the same number of elements is taken as encode wrote.
			pad = buffer.decodeLISTofINT32(RawCreateWindowRequest.getPadLength(length, attributes));
		}
		// The client index comes from the forwarding client state, not from the stream.
		RawCreateWindowRequest request =
			new RawCreateWindowRequest(clientCache.index, sequenceNumber, depth, windowID, parentID,
				x, y, width, height, borderWidth, windowClassValue, rawVisualID, attributes, pad);
		return new CreateWindowRequestEnvelope(request);
	}
	
	/**
	 * Writes the compressed form in the exact order decode reads it, starting with the length in
	 * 4-byte units; the requestCache parameter plays no part in the body.
	 */
	public static void encode(RawCreateWindowRequest request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Shifting right by 2 converts bytes to 4-byte units; getSize always returns a multiple of
		// 4, so nothing is lost. For example, 40 bytes becomes 10.
		int length = getSize(request) >> 2;
		buffer.encodeLength(length);
		buffer.encodeCARD8(request.depth, clientCache.requestCache.getByteCache(
			"RawCreateWindowRequest.depth", 8), 8);
		// An XID whose top three bits are all zero fits in 29 bits, so only a 0 flag and 29 bits
		// are sent. For example, 0x00400001 takes the short form, while 0x20000000 sets flag 1 and
		// sends all 32 bits.
		if ((request.windowID.xid & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.windowID.xid,
				clientCache.requestCache.windowCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.windowID.xid,
				clientCache.requestCache.windowCache, 29);
		}
		if ((request.parentID.xid & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.parentID.xid,
				clientCache.requestCache.windowCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.parentID.xid,
				clientCache.requestCache.windowCache, 29);
		}
		buffer.encodeINT16(request.x, clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.x", 8), 16);
		buffer.encodeINT16(request.y, clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.y", 8), 16);
		buffer.encodeCARD16(request.width, clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.width", 8), 16);
		buffer.encodeCARD16(request.height, clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.height", 8), 16);
		buffer.encodeCARD16(request.borderWidth, clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.borderWidth", 8), 16);
		buffer.encodeCARD16(request.windowClassValue, clientCache.requestCache.getShortCache(
			"RawCreateWindowRequest.windowClassValue", 8), 16);
		if ((request.rawVisualID.xid & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.rawVisualID.xid,
				clientCache.requestCache.visualCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.rawVisualID.xid,
				clientCache.requestCache.visualCache, 29);
		}
		// The mask is sent uncached and before any attribute, because decode needs it to know
		// which attributes follow.
		buffer.encodeCARD32asInt(request.attributes.valueMask);
		// Attributes are emitted in ascending mask-bit order, the same order decode and writeBody
		// use; only set bits produce output, and ID attributes carry the same 1-bit width flag as
		// the header XIDs.
		if ((request.attributes.valueMask & 0x1) != 0)
		{
			if ((request.attributes.backgroundPixmap.xid & 0xe0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.attributes.backgroundPixmap.xid,
					clientCache.requestCache.drawableCache, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.attributes.backgroundPixmap.xid,
					clientCache.requestCache.drawableCache, 29);
			}
		}
		if ((request.attributes.valueMask & 0x2) != 0)
		{
			buffer.encodeCARD32asInt(request.attributes.backgroundPixel,
				clientCache.requestCache.pixelCache, 32);
		}
		if ((request.attributes.valueMask & 0x4) != 0)
		{
			if ((request.attributes.borderPixmap.xid & 0xe0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.attributes.borderPixmap.xid,
					clientCache.requestCache.drawableCache, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.attributes.borderPixmap.xid,
					clientCache.requestCache.drawableCache, 29);
			}
		}
		if ((request.attributes.valueMask & 0x8) != 0)
		{
			buffer.encodeCARD32asInt(request.attributes.borderPixel,
				clientCache.requestCache.pixelCache, 32);
		}
		if ((request.attributes.valueMask & 0x10) != 0)
		{
			// Enum-valued attributes are encoded through their enum class; decode must name the
			// same class for each field, or the decoded value will differ.
			buffer.encodeENUMasInt(request.attributes.bitGravity, Gravity.class);
		}
		if ((request.attributes.valueMask & 0x20) != 0)
		{
			buffer.encodeENUMasInt(request.attributes.winGravity, Gravity.class);
		}
		if ((request.attributes.valueMask & 0x40) != 0)
		{
			buffer.encodeENUMasInt(request.attributes.backingStore, BackingStoreHint.class);
		}
		if ((request.attributes.valueMask & 0x80) != 0)
		{
			buffer.encodeCARD32asInt(request.attributes.backingPlanes,
				clientCache.requestCache.planeMaskCache, 32);
		}
		if ((request.attributes.valueMask & 0x100) != 0)
		{
			buffer.encodeCARD32asInt(request.attributes.backingPixel,
				clientCache.requestCache.pixelCache, 32);
		}
		if ((request.attributes.valueMask & 0x200) != 0)
		{
			buffer.encodeENUMasInt(request.attributes.overrideRedirect, XBoolean.class);
		}
		if ((request.attributes.valueMask & 0x400) != 0)
		{
			buffer.encodeENUMasInt(request.attributes.saveUnder, XBoolean.class);
		}
		if ((request.attributes.valueMask & 0x800) != 0)
		{
			buffer.encodeCARD32asInt(request.attributes.eventMask,
				clientCache.requestCache.eventMaskCache, 32);
		}
		if ((request.attributes.valueMask & 0x1000) != 0)
		{
			buffer.encodeCARD32asInt(request.attributes.doNotPropagateMask,
				clientCache.requestCache.eventMaskCache, 32);
		}
		if ((request.attributes.valueMask & 0x2000) != 0)
		{
			if ((request.attributes.colormapID.xid & 0xe0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.attributes.colormapID.xid,
					clientCache.requestCache.colormapCache, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.attributes.colormapID.xid,
					clientCache.requestCache.colormapCache, 29);
			}
		}
		if ((request.attributes.valueMask & 0x4000) != 0)
		{
			if ((request.attributes.cursor.xid & 0xe0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.attributes.cursor.xid,
					clientCache.requestCache.cursorCache, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.attributes.cursor.xid,
					clientCache.requestCache.cursorCache, 29);
			}
		}
		// The trailing list is written only under the same above-0x7fff condition that decode
		// tests, keeping both sides aligned.
		if ((request.attributes.valueMask & ~0x7fff) != 0)
		{
			buffer.encodeLISTofINT32(request.pad);
		}
	}
	
	/**
	 * Size of this envelope's request, computed by the static getSize.
	 */
	@Override
	public int getSize()
	{
		return getSize(request);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// The 4-byte header is written elsewhere, so only the remaining bytes are reserved before
		// the body is written into the returned buffer.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}
	
	/**
	 * Compressed encoding of the wrapped request, delegated to the static encode with the same
	 * caches.
	 */
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
		XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
