/*
 * Carries a server-metrics pseudo-event, made of three serialized objects (a ServerMetrics, a
 * Boolean isStats flag and a StatisticsManager), between Java objects and two wire forms. The
 * plain form, used by readBody and writeBody, gives each object a CARD32 length, its bytes and
 * 4-byte padding. The compressed form, used by decode and encode, goes through XDecodeBuffer and
 * XEncodeBuffer without padding. The factory forwards to the static methods, while each instance
 * caches the three byte arrays so that getSize, writeBody and encode all see the same bytes.
 * Envelopes read from the wire keep the bytes they read; envelopes from create start with null
 * arrays that are filled on first use.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.identifiable.status.ServerMetrics;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerMetricsEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * A pseudo-event not present in the X protocol.  Carries server metrics.
 */
public final class PseudoServerMetricsEventEnvelope extends XEventEnvelope<PseudoRawServerMetricsEvent> {
	
	/**
	 * Reports no sequence number and a fixed size of zero, and forwards readBody and decode to the
	 * static methods; the static readBody needs only the server index and the buffer.
	 */
	public static final IEventFactory<PseudoRawServerMetricsEvent> factory = new IEventFactory<PseudoRawServerMetricsEvent>() {

		@Override public EventCode getEventCode()  {
			return EventCode.ServerMetrics;
		}

		@Override public boolean hasSequenceNumber() {
			return false;
		}

		@Override public int getFixedSize() {
			return 0;
		}

		@Override
		public PseudoServerMetricsEventEnvelope create(int serverIndex, PseudoRawServerMetricsEvent event) {
			return new PseudoServerMetricsEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoServerMetricsEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoServerMetricsEventEnvelope.readBody(serverIndex, buffer);
		}

		@Override
		public PseudoServerMetricsEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoServerMetricsEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}

	};	
	
    public static int getSize(PseudoRawServerMetricsEvent event, byte[] serializedMetrics, byte[] serializedIsStats, byte[] serializedStats) {
        // The starting 5 is removed again by the instance writeBody before it asks for body space.
        // Each of the three blocks then adds a 4-byte length, its data and its padding.
        // XByteBuffer.pad must agree with the putPad and skipPad calls, or the size will not match
        // the bytes written and read.
        int size = 5;
        size += 4 + serializedMetrics.length;
        size += XByteBuffer.pad(serializedMetrics.length);
        size += 4 + serializedIsStats.length;
        size += XByteBuffer.pad(serializedIsStats.length);
        size += 4 + serializedStats.length;
        size += XByteBuffer.pad(serializedStats.length);
        return size;
    }

    /**
     * Passes null byte arrays, so serialization waits until getSize, writeBody or encode first
     * needs the bytes.
     */
    public static PseudoServerMetricsEventEnvelope create(int serverIndex, ServerMetrics metrics, Boolean isStats, StatisticsManager stats) {
        final PseudoRawServerMetricsEvent event = new PseudoRawServerMetricsEvent(metrics, isStats, stats);
        return new PseudoServerMetricsEventEnvelope(event, null, null, null, serverIndex);
    }

    public static PseudoServerMetricsEventEnvelope readBody(int serverIndex, XByteBuffer buffer) {
        // Reads the blocks in the fixed order metrics, isStats, stats: length, bytes, then the
        // padding skipped to a 4-byte boundary. This order and layout must match writeBody
        // exactly.
        final int metricsLength = (int) buffer.getCARD32();
        final byte[] serializedMetrics = new byte[metricsLength];
        buffer.get(serializedMetrics);
        final ServerMetrics metrics = (ServerMetrics) CompressionUtility.deserialize(serializedMetrics, false);
        buffer.skipPad(metricsLength, 4);
        final int isStatsLength = (int) buffer.getCARD32();
        final byte[] serializedIsStats = new byte[isStatsLength];
        buffer.get(serializedIsStats);
        final Boolean isStats = (Boolean) CompressionUtility.deserialize(serializedIsStats, false);
        buffer.skipPad(isStatsLength, 4);
        final int statsLength = (int) buffer.getCARD32();
        final byte[] serializedStats = new byte[statsLength];
        buffer.get(serializedStats);
        final StatisticsManager stats = (StatisticsManager) CompressionUtility.deserialize(serializedStats, false);
        buffer.skipPad(statsLength, 4);
        final PseudoRawServerMetricsEvent event = new PseudoRawServerMetricsEvent(metrics, isStats, stats);
        // Keeps the bytes just read, so re-sending this envelope reuses them instead of
        // serializing the objects again.
        return new PseudoServerMetricsEventEnvelope(event, serializedMetrics, serializedIsStats, serializedStats, serverIndex);
    }

    public static void writeBody(PseudoRawServerMetricsEvent event, XByteBuffer buffer, byte[] serializedMetrics, byte[] serializedIsStats, byte[] serializedStats) {
        // Writes the same three blocks in the same order that readBody reads them, each padded to
        // a multiple of 4 bytes.
        buffer.putCARD32(serializedMetrics.length);       
        buffer.put(serializedMetrics);
        buffer.putPad(serializedMetrics.length, 4);
        buffer.putCARD32(serializedIsStats.length);   
        buffer.put(serializedIsStats);
        buffer.putPad(serializedIsStats.length, 4);
        buffer.putCARD32(serializedStats.length);   
        buffer.put(serializedStats);
        buffer.putPad(serializedStats.length, 4);
    }	
   
    public static PseudoServerMetricsEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The compressed form codes each length with decodeCARD32asInt(32, 8) and the bytes with
        // decodeLISTofINT8, with no padding. The encode side must use the same parameters and
        // order.
        final int metricsLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedMetrics = buffer.decodeLISTofINT8(metricsLength);
        final ServerMetrics metrics = (ServerMetrics) CompressionUtility.deserialize(serializedMetrics, false);
        final int isStatsLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedIsStats = buffer.decodeLISTofINT8(isStatsLength);
        final Boolean isStats = (Boolean) CompressionUtility.deserialize(serializedIsStats, false);
        final int statsLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedStats = buffer.decodeLISTofINT8(statsLength);
        final StatisticsManager stats = (StatisticsManager) CompressionUtility.deserialize(serializedStats, false);
        final PseudoRawServerMetricsEvent event = new PseudoRawServerMetricsEvent(metrics, isStats, stats);
        return new PseudoServerMetricsEventEnvelope(event, serializedMetrics, serializedIsStats, serializedStats, serverIndex);
    }

    public static void encode(PseudoRawServerMetricsEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer, byte[] serializedMetrics, byte[] serializedIsStats, byte[] serializedStats) {
        // Mirrors decode: for each block in the order metrics, isStats, stats, the length is coded
        // with the same (32, 8) parameters as decode, followed by the raw bytes.
        buffer.encodeCARD32asInt(serializedMetrics.length, 32, 8);
        buffer.encodeLISTofINT8(serializedMetrics);
        buffer.encodeCARD32asInt(serializedIsStats.length, 32, 8);
        buffer.encodeLISTofINT8(serializedIsStats);
        buffer.encodeCARD32asInt(serializedStats.length, 32, 8);
        buffer.encodeLISTofINT8(serializedStats);
    }	

    /**
     * Serialized forms of the event's three objects. They are null until the matching getter fills
     * them or a constructor sets them from wire data.
     */
    private byte[] serializedMetrics;
    private byte[] serializedIsStats;
    private byte[] serializedStats;
    
    /**
     * Creates a new envelope for the given event.
     *
     * @param event The event to wrap in this envelope.
     */
    public PseudoServerMetricsEventEnvelope(PseudoRawServerMetricsEvent event, int serverIndex) {
        super(event, serverIndex);
        // Null here means not yet serialized; the getters fill these in on demand.
        this.serializedMetrics = null;
        this.serializedIsStats = null;
        this.serializedStats = null;
    }
    
    public PseudoServerMetricsEventEnvelope(PseudoRawServerMetricsEvent event, byte[] serializedMetrics, byte[] serializedIsStats, byte[] serializedStats, int serverIndex) {
        super(event, serverIndex);
        this.serializedMetrics = serializedMetrics;
        this.serializedIsStats = serializedIsStats;
        this.serializedStats = serializedStats;
    }

    @Override public boolean hasSequenceNumber() {
        return false;
    }

    @Override public int getFixedSize() {
        return 0;
    }   
    
    @Override
    public int getSize() {
        // Calling the getters here serializes any missing array, so the size always reflects the
        // bytes that will be written.
        return getSize(response, getSerializedMetrics(), getSerializedIsStats(), getSerializedStats());
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        final byte[] serializedMetrics = getSerializedMetrics();
        final byte[] serializedIsStats = getSerializedIsStats();
        final byte[] serializedStats = getSerializedStats();
        // Subtracts the 5 that getSize adds, so only the length-prefixed, padded body is requested
        // from the output.
        final int size = getSize(response, serializedMetrics, serializedIsStats, serializedStats) - 5;
        final XByteBuffer buffer = output.need(size);
        PseudoServerMetricsEventEnvelope.writeBody(response, buffer, serializedMetrics, serializedIsStats, serializedStats);
    }    
  
    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        final byte[] serializedMetrics = getSerializedMetrics();
        final byte[] serializedIsStats = getSerializedIsStats();
        final byte[] serializedStats = getSerializedStats();
        PseudoServerMetricsEventEnvelope.encode(response, clientCache, buffer, serializedMetrics, serializedIsStats, serializedStats);
    }    
    
    /**
     * Synchronized lazy serialization: only the first call serializes, and later or concurrent
     * callers get the same stored array, which keeps the size and the written bytes consistent.
     */
    private synchronized byte[] getSerializedMetrics() {
        if (serializedMetrics == null) {
            serializedMetrics = CompressionUtility.serialize(response.metrics, false).getBuf();
        }
        return serializedMetrics;        
    }
      
    private synchronized byte[] getSerializedIsStats() {
        if (serializedIsStats == null) {
            serializedIsStats = CompressionUtility.serialize(response.isStats, false).getBuf();
        }
        return serializedIsStats;        
    }
    
    private synchronized byte[] getSerializedStats() {
        if (serializedStats == null) {
            serializedStats = CompressionUtility.serialize(response.stats, false).getBuf();
        }
        return serializedStats;        
    }

}
