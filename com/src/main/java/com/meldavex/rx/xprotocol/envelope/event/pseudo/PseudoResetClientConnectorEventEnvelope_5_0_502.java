/*
 * Handles the ResetClientConnector pseudo event in the layout marked @Historical. This layout has
 * only two XBoolean flags, startRWM and userAuthEnabled, ahead of the OpCode extensions blob, one
 * byte fewer than PseudoResetClientConnectorEventEnvelope. It reads and writes a plain padded byte
 * form through readBody and writeBody, sized by getSize, and a compressed form through decode and
 * encode. The serialized extensions are kept in serializedExtensions, either taken from the bytes
 * just read or produced once on demand. Its factory reports the same event code as the other
 * envelope, so the layout used depends on which factory a caller picks.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawResetClientConnectorEvent_5_0_502;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class PseudoResetClientConnectorEventEnvelope_5_0_502
	extends XEventEnvelope<PseudoRawResetClientConnectorEvent_5_0_502>
{
	public static int getSize(PseudoRawResetClientConnectorEvent_5_0_502 response, byte[] extensions)
	{
		// 7 is the two flag bytes plus the 5 bytes that writeBody subtracts. The total is 11 + n +
		// pad(n), so an 8-byte blob gives 19 + pad(8).
		int size = 7;
		// 4 bytes for the CARD32 length prefix, plus the blob.
		size += 4 + extensions.length;
		size += XByteBuffer.pad(extensions.length);
		return size;
	}
	
	/**
	 * No blob is stored yet; the first getSize, writeBody or encode call serializes the
	 * extensions.
	 */
	public static PseudoResetClientConnectorEventEnvelope_5_0_502 create(int serverIndex,
		int startRWM, int userAuthEnabled, OpCode[] extensions)
	{
		final PseudoRawResetClientConnectorEvent_5_0_502 response = new
			PseudoRawResetClientConnectorEvent_5_0_502(startRWM, userAuthEnabled, extensions);
		return new PseudoResetClientConnectorEventEnvelope_5_0_502(response, serverIndex);
	}
	
	public static PseudoResetClientConnectorEventEnvelope_5_0_502 readBody(final int serverIndex,
		final XByteBuffer buffer)
	{
		final int startRWM = buffer.getCARD8asInt();
		final int userAuthEnabled = buffer.getCARD8asInt();
		
		// The prefix gives the unpadded blob length; the padding is skipped separately below.
		final int length = (int)buffer.getCARD32();
		final byte[] extensions = new byte[length];
		buffer.get(extensions);
		// The received bytes are also handed to the envelope, so a later write reuses them without
		// serializing again. The cast throws ClassCastException if the blob is not an OpCode
		// array.
		final OpCode[] values = (OpCode[])CompressionUtility.deserialize(extensions, false);
		// Skips the padding after the blob so the next read starts at the right offset.
		buffer.skipPad(length, 4);
		
		final PseudoRawResetClientConnectorEvent_5_0_502 response = new
			PseudoRawResetClientConnectorEvent_5_0_502(startRWM, userAuthEnabled, values);
		return new PseudoResetClientConnectorEventEnvelope_5_0_502(response, extensions, serverIndex);
	}
	
	/**
	 * Puts 2 + 4 + n + pad(n) bytes, the amount the instance writeBody reserves. The order must
	 * match readBody.
	 */
	public static void writeBody(PseudoRawResetClientConnectorEvent_5_0_502 response, XByteBuffer buffer,
		byte[] extensions)
	{
		buffer.putCARD8asInt(response.startRWM);
		buffer.putCARD8asInt(response.userAuthEnabled);
		
		buffer.putCARD32(extensions.length);
		buffer.put(extensions);
		buffer.putPad(extensions.length, 4);
	}
	
	public static PseudoResetClientConnectorEventEnvelope_5_0_502 decode(final int serverIndex,
		final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache,
		final XDecodeBuffer buffer)
	{
		// Only two flags are decoded here. Reading this stream with the three-flag decode would
		// shift every later field.
		final int startRWM = buffer.decodeENUMasInt(XBoolean.class);
		final int userAuthEnabled = buffer.decodeENUMasInt(XBoolean.class);
		
		// These extra arguments must stay the same as the ones encode passes to encodeCARD32asInt.
		final int length = buffer.decodeCARD32asInt(32, 8);
		// No padding follows in the compressed form, so nothing is skipped after the list.
		final byte[] extensions = buffer.decodeLISTofINT8(length);
		final OpCode[] values = (OpCode[])CompressionUtility.deserialize(extensions, false);
		
		final PseudoRawResetClientConnectorEvent_5_0_502 response = new
			PseudoRawResetClientConnectorEvent_5_0_502(startRWM, userAuthEnabled, values);
		return new PseudoResetClientConnectorEventEnvelope_5_0_502(response, extensions, serverIndex);
	}
	
	/**
	 * clientCache is not used; the output is the two flags, the blob length and the blob.
	 */
	public static void encode(PseudoRawResetClientConnectorEvent_5_0_502 response, ForwarderClientState clientCache,
		XEncodeBuffer buffer, byte[] extensions)
	{
		buffer.encodeENUMasInt(response.startRWM, XBoolean.class);
		buffer.encodeENUMasInt(response.userAuthEnabled, XBoolean.class);
		
		buffer.encodeCARD32asInt(extensions.length, 32, 8);
		buffer.encodeLISTofINT8(extensions);
	}
	
	/**
	 * Dispatch entry that reports the event as having no sequence number and a fixed size of 0.
	 * readBody ignores clientIndex, sendEvent, detail and sequenceNumber.
	 */
	public static final IEventFactory<PseudoRawResetClientConnectorEvent_5_0_502> factory = new
		IEventFactory<PseudoRawResetClientConnectorEvent_5_0_502>()
	{
		public final EventCode getEventCode()
		{
			return EventCode.ResetClientConnector;
		}
		
		@Override
		public boolean hasSequenceNumber()
		{
			return false;
		}
		
		public final int getFixedSize()
		{
			return 0;
		}
		
		public final PseudoResetClientConnectorEventEnvelope_5_0_502 create(final int serverIndex,
			final PseudoRawResetClientConnectorEvent_5_0_502 response)
		{
			return new PseudoResetClientConnectorEventEnvelope_5_0_502(response, serverIndex);
		}
		
		public final PseudoResetClientConnectorEventEnvelope_5_0_502 readBody(final int serverIndex,
			final int clientIndex, final boolean sendEvent, final byte detail,
			final long sequenceNumber, final XByteBuffer buffer)
		{
			return PseudoResetClientConnectorEventEnvelope_5_0_502.readBody(serverIndex, buffer);
		}
		
		public final PseudoResetClientConnectorEventEnvelope_5_0_502 decode(final int serverIndex,
			final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache,
			final XDecodeBuffer buffer)
		{
			return PseudoResetClientConnectorEventEnvelope_5_0_502.decode(serverIndex, sendEvent,
				sequenceNumber, clientCache, buffer);
		}
	};
	
	/**
	 * Null until first serialized on demand, unless readBody or decode stored the received blob.
	 */
	private byte[] serializedExtensions;
	
	public PseudoResetClientConnectorEventEnvelope_5_0_502(final PseudoRawResetClientConnectorEvent_5_0_502 response,
		final int serverIndex)
	{
		super(response, serverIndex);
		
		this.serializedExtensions = null;
	}
	
	/**
	 * Keeps the blob exactly as received, so getSerializedExtensions returns it without
	 * serializing.
	 */
	public PseudoResetClientConnectorEventEnvelope_5_0_502(final PseudoRawResetClientConnectorEvent_5_0_502 response,
		final byte[] serializedExtensions, final int serverIndex)
	{
		super(response, serverIndex);
		
		this.serializedExtensions = serializedExtensions;
	}
	
	public final boolean hasSequenceNumber()
		{ return PseudoResetClientConnectorEventEnvelope_5_0_502.factory.hasSequenceNumber(); }
	
	public final int getFixedSize()
		{ return PseudoResetClientConnectorEventEnvelope_5_0_502.factory.getFixedSize(); }
	
	@Override
	public int getSize()
	{
		return PseudoResetClientConnectorEventEnvelope_5_0_502.getSize(response, getSerializedExtensions());
	}
	
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		final byte[] extensions = getSerializedExtensions();
		// getSize minus 5 equals 6 + n + pad(n), the bytes the static writeBody puts for this
		// two-flag layout.
		final int size = PseudoResetClientConnectorEventEnvelope_5_0_502.getSize(response, extensions)-
			5;
		final XByteBuffer buffer = output.need(size);
		PseudoResetClientConnectorEventEnvelope_5_0_502.writeBody(response, buffer, extensions);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		// Reuses the cached blob, so the compressed and plain forms carry the same extension
		// bytes.
		final byte[] extensions = getSerializedExtensions();
		PseudoResetClientConnectorEventEnvelope_5_0_502.encode(response, clientCache, buffer, extensions);
	}
	
	// Serializes the extensions lazily and caches the result.
	private synchronized byte[] getSerializedExtensions()
	{
		// The synchronized method lets only one thread serialize and store the blob, and later
		// callers see that same array.
		if(this.serializedExtensions == null)
			this.serializedExtensions = CompressionUtility.serialize(response.extensions, false).getBuf();
		return this.serializedExtensions;
	}
}
