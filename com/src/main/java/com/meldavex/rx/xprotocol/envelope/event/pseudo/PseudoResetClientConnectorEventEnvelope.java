/*
 * Carries the ResetClientConnector pseudo event, made of three XBoolean flags and an array of
 * OpCode extensions, in two wire forms. One is a plain padded byte layout handled by readBody and
 * writeBody and sized by getSize. The other is a compressed stream handled by decode and encode.
 * The extensions travel as a byte blob produced by CompressionUtility. The envelope keeps that
 * blob in serializedExtensions, either taken from the incoming bytes or built once on first need,
 * so getSize, writeBody and encode all use the same bytes.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawResetClientConnectorEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class PseudoResetClientConnectorEventEnvelope
	extends XEventEnvelope<PseudoRawResetClientConnectorEvent>
{
	public static int getSize(PseudoRawResetClientConnectorEvent response, byte[] extensions)
	{
		// Starts at 8: the three flag bytes plus 5 bytes that writeBody later subtracts. The total
		// is 12 + n + pad(n) for an n-byte blob, so n = 10 gives 22 + pad(10).
		int size = 8;
		// 4 bytes for the CARD32 length prefix, plus the blob itself.
		size += 4 + extensions.length;
		size += XByteBuffer.pad(extensions.length);
		return size;
	}
	
	/**
	 * The envelope starts without a blob, so the extensions are serialized on the first getSize,
	 * writeBody or encode call.
	 */
	public static PseudoResetClientConnectorEventEnvelope create(int serverIndex,
		int startRWM, int userAuthEnabled, int logNetworkActivity, OpCode[] extensions)
	{
		final PseudoRawResetClientConnectorEvent response = new
			PseudoRawResetClientConnectorEvent(startRWM, userAuthEnabled, logNetworkActivity,
			extensions);
		return new PseudoResetClientConnectorEventEnvelope(response, serverIndex);
	}
	
	public static PseudoResetClientConnectorEventEnvelope readBody(final int serverIndex,
		final XByteBuffer buffer)
	{
		final int startRWM = buffer.getCARD8asInt();
		final int userAuthEnabled = buffer.getCARD8asInt();
		final int logNetworkActivity = buffer.getCARD8asInt();
		
		// The length prefix counts only the blob bytes, not the padding after it.
		final int length = (int)buffer.getCARD32();
		final byte[] extensions = new byte[length];
		buffer.get(extensions);
		// The blob is deserialized and also kept as-is in the envelope, so writing it out again
		// reuses the received bytes. The cast throws ClassCastException if the blob holds anything
		// other than an OpCode array.
		final OpCode[] values = (OpCode[])CompressionUtility.deserialize(extensions, false);
		// Consumes the padding that putPad wrote after the blob, leaving the buffer at the start
		// of whatever follows.
		buffer.skipPad(length, 4);
		
		final PseudoRawResetClientConnectorEvent response = new
			PseudoRawResetClientConnectorEvent(startRWM, userAuthEnabled, logNetworkActivity,
			values);
		return new PseudoResetClientConnectorEventEnvelope(response, extensions, serverIndex);
	}
	
	/**
	 * Writes 3 + 4 + n + pad(n) bytes, exactly what the instance writeBody reserves. The field
	 * order must match readBody.
	 */
	public static void writeBody(PseudoRawResetClientConnectorEvent response, XByteBuffer buffer,
		byte[] extensions)
	{
		buffer.putCARD8asInt(response.startRWM);
		buffer.putCARD8asInt(response.userAuthEnabled);
		buffer.putCARD8asInt(response.logNetworkActivity);
		
		buffer.putCARD32(extensions.length);
		buffer.put(extensions);
		buffer.putPad(extensions.length, 4);
	}
	
	public static PseudoResetClientConnectorEventEnvelope decode(final int serverIndex, final boolean sendEvent,
		final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
		// Mirrors encode field for field. The compressed form carries no padding, so unlike
		// readBody nothing is skipped after the list.
		final int startRWM = buffer.decodeENUMasInt(XBoolean.class);
		final int userAuthEnabled = buffer.decodeENUMasInt(XBoolean.class);
		final int logNetworkActivity = buffer.decodeENUMasInt(XBoolean.class);
		
		// The two extra arguments must stay the same as those given to encodeCARD32asInt in
		// encode, or the length will not read back.
		final int length = buffer.decodeCARD32asInt(32, 8);
		final byte[] extensions = buffer.decodeLISTofINT8(length);
		final OpCode[] values = (OpCode[])CompressionUtility.deserialize(extensions, false);
		
		final PseudoRawResetClientConnectorEvent response = new
			PseudoRawResetClientConnectorEvent(startRWM, userAuthEnabled, logNetworkActivity,
			values);
		return new PseudoResetClientConnectorEventEnvelope(response, extensions, serverIndex);
	}
	
	/**
	 * clientCache is accepted but not used. Only the flags, the blob length and the blob are
	 * written.
	 */
	public static void encode(PseudoRawResetClientConnectorEvent response, ForwarderClientState clientCache,
		XEncodeBuffer buffer, byte[] extensions)
	{
		buffer.encodeENUMasInt(response.startRWM, XBoolean.class);
		buffer.encodeENUMasInt(response.userAuthEnabled, XBoolean.class);
		buffer.encodeENUMasInt(response.logNetworkActivity, XBoolean.class);
		
		buffer.encodeCARD32asInt(extensions.length, 32, 8);
		buffer.encodeLISTofINT8(extensions);
	}
	
	/**
	 * Dispatch entry for this event code. The event carries no sequence number and reports a fixed
	 * size of 0. readBody and decode pass on only serverIndex and the buffer and drop the other
	 * header values.
	 */
	public static final IEventFactory<PseudoRawResetClientConnectorEvent> factory = new
		IEventFactory<PseudoRawResetClientConnectorEvent>()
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
		
		public final PseudoResetClientConnectorEventEnvelope create(final int serverIndex,
			final PseudoRawResetClientConnectorEvent response)
		{
			return new PseudoResetClientConnectorEventEnvelope(response, serverIndex);
		}
		
		public final PseudoResetClientConnectorEventEnvelope readBody(final int serverIndex,
			final int clientIndex, final boolean sendEvent, final byte detail,
			final long sequenceNumber, final XByteBuffer buffer)
		{
			return PseudoResetClientConnectorEventEnvelope.readBody(serverIndex, buffer);
		}
		
		public final PseudoResetClientConnectorEventEnvelope decode(final int serverIndex,
			final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache,
			final XDecodeBuffer buffer)
		{
			return PseudoResetClientConnectorEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber,
				clientCache, buffer);
		}
	};
	
	/**
	 * Serialized form of response.extensions. It is null until getSerializedExtensions fills it,
	 * unless a reader supplied the received bytes.
	 */
	private byte[] serializedExtensions;
	
	public PseudoResetClientConnectorEventEnvelope(final PseudoRawResetClientConnectorEvent response,
		final int serverIndex)
	{
		super(response, serverIndex);
		
		this.serializedExtensions = null;
	}
	
	/**
	 * Used by readBody and decode to keep the received blob, so this envelope never serializes it
	 * again.
	 */
	public PseudoResetClientConnectorEventEnvelope(final PseudoRawResetClientConnectorEvent response,
		final byte[] serializedExtensions, final int serverIndex)
	{
		super(response, serverIndex);
		
		this.serializedExtensions = serializedExtensions;
	}
	
	public final boolean hasSequenceNumber()
		{ return PseudoResetClientConnectorEventEnvelope.factory.hasSequenceNumber(); }
	
	public final int getFixedSize()
		{ return PseudoResetClientConnectorEventEnvelope.factory.getFixedSize(); }
	
	@Override
	public int getSize()
	{
		return PseudoResetClientConnectorEventEnvelope.getSize(response, getSerializedExtensions());
	}
	
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		final byte[] extensions = getSerializedExtensions();
		// Subtracting 5 from getSize leaves the flag bytes, length word, blob and padding, which
		// is exactly what the static writeBody puts.
		final int size = PseudoResetClientConnectorEventEnvelope.getSize(response, extensions)-
			5;
		final XByteBuffer buffer = output.need(size);
		PseudoResetClientConnectorEventEnvelope.writeBody(response, buffer, extensions);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
	{
		// Shares the cached blob with getSize and writeBody, so both output forms carry identical
		// extension bytes.
		final byte[] extensions = getSerializedExtensions();
		PseudoResetClientConnectorEventEnvelope.encode(response, clientCache, buffer, extensions);
	}
	
	// Serializes the extensions lazily and caches the result.
	private synchronized byte[] getSerializedExtensions()
	{
		// Because the method is synchronized, two threads calling at once cannot both serialize
		// and store different arrays.
		if(this.serializedExtensions == null)
			this.serializedExtensions = CompressionUtility.serialize(response.extensions, false).getBuf();
		return this.serializedExtensions;
	}
}
