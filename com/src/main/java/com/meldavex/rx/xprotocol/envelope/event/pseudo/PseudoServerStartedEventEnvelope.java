/*
 * Converts the server-started pseudo-event between its in-memory form and two wire forms. The
 * plain form is read and written through XByteBuffer; the compressed form goes through
 * XDecodeBuffer and XEncodeBuffer. The body holds a font-collection count and list, a client
 * count, one twelve-byte record per client, and then a length-prefixed serialized RXError. The
 * factory sends incoming packets to readBody or decode, and both keep the error bytes they just
 * read in the envelope, while create leaves them null. getSize, writeBody and encode all get the
 * error bytes through getSerializedError, which serializes once and caches the result.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawCLIENT_STATE;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

/**
 * Server started pseudo-event envelope implementation.
 *
 * @see PseudoRawServerStartedEvent
 */
public final class PseudoServerStartedEventEnvelope extends XEventEnvelope<PseudoRawServerStartedEvent> {
	
    /**
     * Answers for this event code without an instance: no sequence number and a fixed size of 0.
     * readBody passes on only the server index and buffer, dropping client index, sendEvent,
     * detail and sequence number; decode passes on every argument.
     */
    public static final IEventFactory<PseudoRawServerStartedEvent> factory = new IEventFactory<PseudoRawServerStartedEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.StartedServer;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public int getFixedSize() {
			return 0;
		}

		@Override
		public PseudoServerStartedEventEnvelope create(int serverIndex, PseudoRawServerStartedEvent event) {
			return new PseudoServerStartedEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoServerStartedEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoServerStartedEventEnvelope.readBody(serverIndex, buffer);
		}

		@Override
		public PseudoServerStartedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoServerStartedEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
    	
    };

    /**
     * Cached serialized RXError; null until readBody or decode supplies it or getSerializedError
     * first builds it from the event's error.
     */
    private byte[] serializedError;

    /**
     * Calculates the event's packet size.
     *
     * @param event             Event.
     * @param serializedError   Serialized error buffer.
     * @return Size in bytes.
     */
    public static int getSize(PseudoRawServerStartedEvent event, byte[] serializedError) {
        // The 13 covers the two CARD32 counts plus five bytes that writeBody(OutputBuffer) leaves
        // out when it requests size - 5. Example: a 20-byte font list, 2 clients and a 10-byte
        // error give 13 + 20 + 24 + 4 + 10 = 71, plus XByteBuffer.pad(10).
        int size = 13;
        size += event.availableFontCollections.getSize();
        // Each client record is a CARD32 index, a CARD32 sequence number, three CARD8 flags and
        // one pad byte.
        size += 12 * event.clients.length;
        // Four bytes for the length prefix, then the raw error bytes; serializedError must not be
        // null here.
        size += 4 + serializedError.length;
        size += XByteBuffer.pad(serializedError.length);
        return size;
    }

    /**
     * Creates a new event.
     *
     * @param serverIndex               Current action's target server index.
     * @param numFontStringCollections  Number of available font string collections.
     * @param availableFontCollections  Available font string collections.
     * @param numClients                Number of clients.
     * @param clients                   Client state information.
     * @param error                     Error status.
     * @return New envelope.
     */
    public static PseudoServerStartedEventEnvelope create(int serverIndex, int numFontStringCollections,
            RawLISTofSTR availableFontCollections, int numClients, RawCLIENT_STATE[] clients, RXError error) {
        PseudoRawServerStartedEvent event = new PseudoRawServerStartedEvent(numFontStringCollections,
            availableFontCollections, numClients, clients, error);
        return new PseudoServerStartedEventEnvelope(event, null, serverIndex);
    }

    /**
     * Reads the variable-sized portion of an event packet.
     *
     * @param serverIndex   Current action's target server index.
     * @param buffer        Input data.
     * @return New envelope.
     */
    public static PseudoServerStartedEventEnvelope readBody(int serverIndex, XByteBuffer buffer) {
        // This count decides how many strings getLISTofSTR consumes, so it must match what
        // writeBody put before the list.
        int numFontStringCollections = buffer.getCARD32asInt();
        RawLISTofSTR availableFontCollections = buffer.getLISTofSTR(numFontStringCollections);

        int numClients = buffer.getCARD32asInt();
        RawCLIENT_STATE[] clients = new RawCLIENT_STATE[numClients];

        // From five clients up, all 12 * n record bytes are pulled with one bulk get and assembled
        // by hand; fewer clients go field by field through the buffer's getters. Both branches
        // read the same layout.
        if(clients.length >= 5) {
        	
        	int index;
        	byte[] buf = new byte[12*clients.length];
        	index = 0;
        	buffer.get(buf);
        	
        	// The hand assembly has to follow the buffer's byte order, because the bytes are
        	// combined here rather than through the buffer's typed getters.
        	if(buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {
        		
                for (int i = 0; i < clients.length; i++) {
                	
                    // Little-endian: the first byte is least significant, so bytes 01 00 00 00
                    // give index 1.
                    int cIndex = ((((int)buf[index++])&0x00FF) | (((int)buf[index++])&0x00FF) << 8 | (((int)buf[index++])&0x00FF) << 16 | (((int)buf[index++]) &0x00FF) << 24);                    
                    long sequenceNumber = (((int)buf[index++])&0x00FF) | (((int)buf[index++])&0x00FF) << 8 | 
                    		(((int)buf[index++])&0x00FF) << 16 | (((int)buf[index++])&0x00FF) << 24;
                    // The OR is done in int and widened with sign extension, so a set high bit
                    // makes the long negative; masking restores the unsigned CARD32. For example,
                    // bytes FF FF FF FF give -1, then 4294967295.
                    sequenceNumber = sequenceNumber & 0x00FFFFFFFFL;
                    int gone = ((int) buf[index++])&0x00FF;
                    int closed = ((int) buf[index++])&0x00FF;
                    int destroyed = ((int) buf[index++])&0x00FF;
                    // Skipping the pad byte puts index at the start of the next 12-byte record.
                    index++;	//pad8
                    clients[i] = new RawCLIENT_STATE(cIndex, sequenceNumber, gone, closed, destroyed);
                }
        		
        	} else {
        		
        		for (int i = 0; i < clients.length; i++) {
                	
                    // Big-endian: the first byte is most significant, so bytes 01 00 00 00 give
                    // 16777216.
                    int cIndex = ((((int)buf[index++])&0x00FF) << 24 | (((int)buf[index++])&0x00FF) << 16 | (((int)buf[index++])&0x00FF) << 8 | (((int)buf[index++]) &0x00FF));                    
                    long sequenceNumber = (((int)buf[index++])&0x00FF) << 24 | (((int)buf[index++])&0x00FF) << 16 | 
                    		(((int)buf[index++])&0x00FF) << 8 | (((int)buf[index++])&0x00FF);
                    sequenceNumber = sequenceNumber & 0x00FFFFFFFFL;
                    int gone = ((int) buf[index++])&0x00FF;
                    int closed = ((int) buf[index++])&0x00FF;
                    int destroyed = ((int) buf[index++])&0x00FF;
                    index++;	//pad8
                    clients[i] = new RawCLIENT_STATE(cIndex, sequenceNumber, gone, closed, destroyed);
                }
        		
        	}
        	
        } else {
        
        	for (int i = 0; i < clients.length; i++) {
        		
        		int cIndex = buffer.getCARD32asInt();
        		long sequenceNumber = buffer.getCARD32();
        		int gone = buffer.getCARD8asInt();
        		int closed = buffer.getCARD8asInt();
        		int destroyed = buffer.getCARD8asInt();
        		// Consumes the record's pad byte so this path stays in step with the 12-byte
        		// layout counted by getSize.
        		buffer.skipPAD8(1);
        		clients[i] = new RawCLIENT_STATE(cIndex, sequenceNumber, gone, closed, destroyed);
        	}
        	
        }
        
        // The CARD32 length is cast to int to size the array; the bytes are read before
        // deserializing so the same array can be kept in the envelope.
        int serializedErrorLength = (int) buffer.getCARD32();
        byte[] serializedError = new byte[serializedErrorLength];
        buffer.get(serializedError);
        //deserialize error; keep in event and also set as serialized error for event
        //because it saves another conversion
        RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);
        // Skips the padding that putPad(length, 4) adds after the error in writeBody, so the
        // buffer ends where the writer stopped.
        buffer.skipPad(serializedErrorLength, 4);

        PseudoRawServerStartedEvent event = new PseudoRawServerStartedEvent(numFontStringCollections,
            availableFontCollections, numClients, clients, error);
        // Passing these bytes makes getSerializedError return this exact array, so a forwarded
        // packet keeps the error bytes it arrived with.
        return new PseudoServerStartedEventEnvelope(event, serializedError, serverIndex);
    }

    /**
     * Writes the variable-sized portion of an event packet.
     *
     * @param event             Event.
     * @param buffer            Output buffer.
     * @param serializedError   Serialized error.
     */
    public static void writeBody(PseudoRawServerStartedEvent event, XByteBuffer buffer, byte[] serializedError) {
        // Mirrors readBody field for field. numFontCollections and numClients come from the
        // event's own fields, so they must agree with the list and the clients array or a reader
        // will misparse the rest of the body.
        buffer.putCARD32asInt(event.numFontCollections);
        buffer.putLISTofSTR(event.availableFontCollections);

        buffer.putCARD32asInt(event.numClients);

        // Same five-client threshold as readBody: larger lists are packed into one array and sent
        // with a single put.
        if(event.clients.length >= 5) {
        	
            int index;
            // A new Java array is zero-filled, so the pad byte skipped at the end of each record
            // goes out as zero.
            byte[] buf = new byte[12*event.clients.length];
            index = 0;

        	if(buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {

                for (int i = 0; i < event.clients.length; i++) {
                	
                	// Low byte first for little-endian; only the low 32 bits of the sequence
                	// number are written.
                	buf[index++] = (byte) (event.clients[i].index & 0x0FF);
                	buf[index++] = (byte) ((event.clients[i].index >> 8)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].index >> 16)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].index >> 24)&0x00FF);
                	buf[index++] = (byte) (event.clients[i].sequenceNumber & 0x0FF);
                	buf[index++] = (byte) ((event.clients[i].sequenceNumber >> 8)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].sequenceNumber >> 16)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].sequenceNumber >> 24)&0x00FF);
                	buf[index++] = (byte) event.clients[i].gone;
                	buf[index++] = (byte) event.clients[i].closed;
                	buf[index++] = (byte) event.clients[i].destroyed;
                	index++;	//pad8 byte
                }
        		
        	} else {
        		
                for (int i = 0; i < event.clients.length; i++) {
                	
                	// High byte first for big-endian, the exact inverse of readBody's big-endian
                	// assembly.
                	buf[index++] = (byte) ((event.clients[i].index >> 24)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].index >> 16)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].index >> 8)&0x00FF);
                	buf[index++] = (byte) (event.clients[i].index & 0x0FF);
                	buf[index++] = (byte) ((event.clients[i].sequenceNumber >> 24)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].sequenceNumber >> 16)&0x00FF);
                	buf[index++] = (byte) ((event.clients[i].sequenceNumber >> 8)&0x00FF);
                	buf[index++] = (byte) (event.clients[i].sequenceNumber & 0x0FF);
                	buf[index++] = (byte) event.clients[i].gone;
                	buf[index++] = (byte) event.clients[i].closed;
                	buf[index++] = (byte) event.clients[i].destroyed;
                	index++;	//pad8 byte
                }
        		
        	}
        	
        	buffer.put(buf);
        
        } else {
        	
            for (int i = 0; i < event.clients.length; i++) {
                buffer.putCARD32asInt(event.clients[i].index);
                buffer.putCARD32(event.clients[i].sequenceNumber);
                buffer.putCARD8asInt(event.clients[i].gone);
                buffer.putCARD8asInt(event.clients[i].closed);
                buffer.putCARD8asInt(event.clients[i].destroyed);
                buffer.putPAD8(1);
            }
            
        }

        // Length prefix, raw bytes, then padding, in the order readBody consumes them and getSize
        // counts them.
        buffer.putCARD32(serializedError.length);
        buffer.put(serializedError);
        buffer.putPad(serializedError.length, 4);
    }

    /**
     * Decodes the variable-sized portion of an event packet.
     *
     * @param serverIndex   Current action's target server index.
     * @param sendEvent     Send-event flag.
     * @param sequenceNumber    Sequence number.
     * @param clientCache   Cache of client data.
     * @param buffer        Input data.
     * @return New envelope.
     */
    public static PseudoServerStartedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Compressed form: same field order as writeBody, but strings go through
        // clientCache.responseCache.commonCache, and no pad bytes are read after a client or after
        // the error.
        int numFontStringCollections = buffer.decodeCARD32asInt();
        RawLISTofSTR availableFontCollections = buffer.decodeLISTofSTR(numFontStringCollections, clientCache.responseCache.commonCache);

        int numClients = buffer.decodeCARD32asInt();
        RawCLIENT_STATE[] clients = new RawCLIENT_STATE[numClients];
        for(int i = 0; i < clients.length; i++) {
            int cIndex = buffer.decodeCARD32asInt();
            long sn = buffer.decodeCARD32();
            // The three flags are decoded as XBoolean enum values, so encode must pass the same
            // enum class or the stream falls out of step.
            int gone = buffer.decodeENUMasInt(XBoolean.class);
            int closed = buffer.decodeENUMasInt(XBoolean.class);
            int destroyed = buffer.decodeENUMasInt(XBoolean.class);
            clients[i] = new RawCLIENT_STATE(cIndex, sn, gone, closed, destroyed);
        }
        
        // Must read the length with the same extra arguments that encode passes to
        // encodeCARD32asInt, and before the bytes it counts.
        int serializedErrorLength = buffer.decodeCARD32asInt(32, 8);
        byte[] serializedError = buffer.decodeLISTofINT8(serializedErrorLength);
        //deserialize error; keep in event and also set as serialized error for event
        //because it saves another conversion
        RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);

        PseudoRawServerStartedEvent event = new PseudoRawServerStartedEvent(numFontStringCollections,
            availableFontCollections, numClients, clients, error);
        return new PseudoServerStartedEventEnvelope(event, serializedError, serverIndex);
    }

    /**
     * Encodes the variable-sized portion of an event packet.
     *
     * @param event             Event.
     * @param clientCache       Cache of client data.
     * @param buffer            Output buffer.
     * @param serializedError   Serialized error.
     */
    public static void encode(PseudoRawServerStartedEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer, byte[] serializedError) {
        // Every call here must mirror decode in order and arguments, including the common cache
        // and the XBoolean class, or decode reads the wrong values.
        buffer.encodeCARD32asInt(event.numFontCollections);
        buffer.encodeLISTofSTR(event.availableFontCollections, clientCache.responseCache.commonCache);

        buffer.encodeCARD32asInt(event.numClients);
        for(int i = 0; i < event.clients.length; i++) {
            buffer.encodeCARD32asInt(event.clients[i].index);
            buffer.encodeCARD32(event.clients[i].sequenceNumber);
            buffer.encodeENUMasInt(event.clients[i].gone, XBoolean.class);
            buffer.encodeENUMasInt(event.clients[i].closed, XBoolean.class);
            buffer.encodeENUMasInt(event.clients[i].destroyed, XBoolean.class);
        }
        
        // The 32 and 8 here must match decode's decodeCARD32asInt(32, 8).
        buffer.encodeCARD32asInt(serializedError.length, 32, 8);
        buffer.encodeLISTofINT8(serializedError);
    }

    /**
     * Leaves serializedError null so the error is serialized on first use; the factory's create
     * goes through this constructor.
     */
    public PseudoServerStartedEventEnvelope(PseudoRawServerStartedEvent response, int serverIndex) {
        super(response, serverIndex);
        this.serializedError = null;
    }

    /**
     * Constructs an event.
     *
     * @param response          Input data.
     * @param serializedError   Serialized error.
     * @param serverIndex       Current action's target server index.
     */
    public PseudoServerStartedEventEnvelope(PseudoRawServerStartedEvent response, byte[] serializedError, int serverIndex) {
        // A null serializedError behaves like the two-argument constructor. Non-null bytes are
        // returned as they are by getSerializedError and are not checked against the event's
        // error.
        super(response, serverIndex);
        this.serializedError = serializedError;
    }

    /**
     * Answers whether or not event is sequence numbered.
     *
     * @return Always false.
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * Answers an event-specific constant size.
     *
     * @return Event-specific size.
     */
    @Override
    public int getFixedSize() {
        return 0;
    }

    /**
     * Answers packet size.
     *
     * @return Packet size in bytes.
     */
    @Override
    public int getSize() {
        // The first call may serialize the error as a side effect.
        return getSize(response, getSerializedError());
    }

    /**
     * Writes the variable-sized portion of an event packet.
     *
     * @param out   Output buffer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Fetching the bytes once and passing them to both getSize and the static writeBody keeps
        // the requested space equal to what gets written.
        byte[] serializedError = getSerializedError();
        int size = getSize(response, serializedError);
        XByteBuffer buffer = out.need(size - 5);
        writeBody(response, buffer, serializedError);
    }

    /**
     * Encodes the variable-sized portion of an event packet.
     *
     * @param replyQueueEntry   Request-reply descriptor.
     * @param clientCache       Cache of client data.
     * @param buffer            Output buffer.
     */
    @Override
    public void encode(SequenceNumberQueueEntry replyQueueEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        byte[] serializedError = getSerializedError();
        // Uses the cached bytes, so encoding after getSize or writeBody does not serialize again.
        encode(response, clientCache, buffer, serializedError);
    }

    /**
     * Retrieves a serialized version of an error, serializing it if necessary.
     * <p />
     * The serialized form is kept once created so it is not serialized again.
     *
     * @return Serialized error.  Non-null.
     */
    private synchronized byte[] getSerializedError() {
        // synchronized, so callers racing on first use all get one cached array; after that the
        // same array is always returned.
        if (serializedError == null) {
            // Only the array from getBuf is kept; the error object in the event is left as it is.
            serializedError = CompressionUtility.serialize(((PseudoRawServerStartedEvent) response).error, true).getBuf();
        }

        return serializedError;
    }

}
