/*
 * Carries one XInput2 ChangeHierarchy request: a count followed by variable-length hierarchy
 * changes whose fields depend on each change's type, 1 to 4. The request is converted between the
 * raw wire body, a compressed stream and a translated copy. getSize walks the changes to give the
 * total length. The instance writeBody reserves that length minus the header and calls the static
 * writeBody, and readBody parses the same layout back, so the per-type field lists in getSize,
 * readBody and writeBody must agree. decode and encode use their own layout without pad bytes and
 * must mirror each other. The factory ties the XINPUT major opcode and ChangeHierarchy minor
 * opcode to these routines.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXIHierarchyChangeInfo;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ChangeHierarchyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2ChangeHierarchyRequestEnvelope extends XRequestEnvelope<RawXInput2ChangeHierarchyRequest> {
    public XInput2ChangeHierarchyRequestEnvelope(RawXInput2ChangeHierarchyRequest request) {
        super(request);
    }

        /**
         * Total request size in bytes, including the 4-byte header. It starts at 8 for the header
         * and fixed part, then adds 4 per change for its type and length fields, then the
         * type-specific bytes. Type 1 adds 4 plus the name and its padding; type 2 adds 8; types 3
         * and 4 add 4 each. For example, one type-2 and one type-3 change give 8 + 8 + 8 + 4 = 28.
         * Sizes follow the type, not the stored length field, and any other type adds only its
         * 4-byte header. These additions must stay in step with writeBody.
         */
        public static int getSize( RawXInput2ChangeHierarchyRequest request ) {
        {
            int size = 8;
            size += 4 * request.changes.length;
            // Each block adds one field's width for the matching types. The order of the blocks
            // here is not wire order (deviceID is counted after the type-2 return fields), but
            // only the total matters.
            for ( final RawXIHierarchyChangeInfo element: request.changes ) {

                {
                    if ( (element.type == 1) )
                        size += 2;

                }

                {
                    if ( (element.type == 1) )
                        size += 1;

                }

                {
                    if ( (element.type == 1) )
                        size += 1;

                }

                {
                    // Counts the name bytes plus XByteBuffer.pad of its length; readBody and
                    // writeBody pass true to the list calls for this same field.
                    if ( (element.type == 1) ) {
                        size += element.name.length;
                        size += XByteBuffer.pad( element.name.length );
                    }

                }

                {
                    if ( (element.type == 2) )
                        size += 1;

                }

                {
                    if ( (element.type == 2) )
                        size += 1;

                }

                {
                    if ( (element.type == 2) )
                        size += 2;

                }

                {
                    if ( (element.type == 2) )
                        size += 2;

                }

                {
                    // deviceID belongs to both types 2 and 3, so it is counted once for either.
                    if ( (element.type == 2 || element.type == 3) )
                        size += 2;

                }

                {
                    if ( (element.type == 3) )
                        size += 2;

                }

                {
                    if ( (element.type == 4) )
                        size += 2;

                }

                {
                    if ( (element.type == 4) )
                        size += 2;

                }

            }

            return size;
        }
    }

    /**
     * numChanges is taken separately from the array; keep it equal to changes.length, because
     * writeBody writes the count but loops over the array.
     */
    public static XInput2ChangeHierarchyRequestEnvelope create(
            final int clientIndex,
            final long sequenceNumber,
            final int numChanges,
            final RawXIHierarchyChangeInfo[] changes
    ) {
        RawXInput2ChangeHierarchyRequest request = new RawXInput2ChangeHierarchyRequest(
                clientIndex,
                sequenceNumber,
                numChanges,
                changes
        );
        return new XInput2ChangeHierarchyRequestEnvelope(request);
    }

    public static XInput2ChangeHierarchyRequestEnvelope readBody(
            final int clientIndex, final long sequenceNumber, final int remaining, final XByteBuffer buf
    ) throws ErrorException {
        final int numChanges;
        // The count is a single byte, so 0 to 255 changes. The following three pad bytes complete
        // the 8-byte fixed part with the header.
        numChanges = (buf.getCARD8asInt());
        buf.skipPAD8(1);
        buf.skipPAD8(2);
        final RawXIHierarchyChangeInfo[] changes;
        // The array length is the smaller of numChanges and one more than remaining, so a large
        // count cannot allocate beyond that. The request still stores the count as read. For
        // example, numChanges 10 with remaining 3 gives 4 entries.
        changes = new RawXIHierarchyChangeInfo[ (int) Math.min( (long)(numChanges & 0xFFFFFFFFL), 1L + remaining )];
        for ( int i = 0; i < changes.length; ++i )   {
            final int type;
            type = (buf.getCARD16());
            final int length;
            length = (buf.getCARD16());
            final int nameLen;
            // Fields are read in the order writeBody writes them. Fields a type does not use are
            // set to 0, or null for name, without consuming bytes, and any type other than 1 to 4
            // consumes only its type and length.
            nameLen = (( type == 1 ) ? buf.getCARD16(): 0);
            final int sendCore;
            sendCore = (( type == 1 ) ? buf.getCARD8asInt(): 0);
            final int enable;
            enable = (( type == 1 ) ? buf.getCARD8asInt(): 0);
            final byte[] name;
            // The name array is sized from nameLen, which was read just before, and then filled by
            // getLISTofINT8.
            name = (( type == 1 ) ? new byte[nameLen]: null);
            if ( type == 1 )
                buf.getLISTofINT8( name, true );

            final int deviceID;
            // For type 2 the deviceID comes before returnMode and its pad byte. For type 3 it
            // comes before newMaster.
            deviceID = (( type == 2 || type == 3 ) ? buf.getCARD16(): 0);
            final int returnMode;
            returnMode = (( type == 2 ) ? buf.getCARD8asInt(): 0);
            if ( type == 2 )
                buf.skipPAD8(1);

            final int returnPointer;
            returnPointer = (( type == 2 ) ? buf.getCARD16(): 0);
            final int returnKeyboard;
            returnKeyboard = (( type == 2 ) ? buf.getCARD16(): 0);
            final int newMaster;
            newMaster = (( type == 3 ) ? buf.getCARD16(): 0);
            final int detachDeviceID;
            detachDeviceID = (( type == 4 ) ? buf.getCARD16(): 0);
            // Type 4 ends with two pad bytes, giving the 4 type-specific bytes that getSize
            // counts.
            if ( type == 4 )
                buf.skipPAD8(2);

            changes[i] = new RawXIHierarchyChangeInfo(type, length, nameLen, sendCore, enable, name, returnMode, returnPointer, returnKeyboard, deviceID, newMaster, detachDeviceID);

        }
        RawXInput2ChangeHierarchyRequest request = new RawXInput2ChangeHierarchyRequest(
                clientIndex,
                sequenceNumber,
                numChanges,
                changes
        );
        return new XInput2ChangeHierarchyRequestEnvelope(request);
    }

    public static void writeBody(
            final RawXInput2ChangeHierarchyRequest body, final XByteBuffer buf
    )

    {
        // The count comes from the numChanges field while the loop runs over the array, so the two
        // must agree for readBody to recover every change.
        buf.putCARD8asInt(body.numChanges);
        buf.putPAD8(1);
        buf.putPAD8(2);
        for ( int i = 0; i < body.changes.length; ++i )
        {
            buf.putCARD16(body.changes[i].type);
            // length is copied through as stored. Neither this method nor getSize recomputes it
            // from the type-specific fields.
            buf.putCARD16(body.changes[i].length);
            if ( body.changes[i].type == 1 )
                buf.putCARD16(body.changes[i].nameLen);

            if ( body.changes[i].type == 1 )
                buf.putCARD8asInt(body.changes[i].sendCore);

            if ( body.changes[i].type == 1 )
                buf.putCARD8asInt(body.changes[i].enable);

            if ( body.changes[i].type == 1 )
                buf.putLISTofINT8(body.changes[i].name,true );

            if ( body.changes[i].type == 2 || body.changes[i].type == 3 )
                buf.putCARD16(body.changes[i].deviceID);

            if ( body.changes[i].type == 2 )
                buf.putCARD8asInt(body.changes[i].returnMode);

            if ( body.changes[i].type == 2 )
                buf.putPAD8(1);

            if ( body.changes[i].type == 2 )
                buf.putCARD16(body.changes[i].returnPointer);

            if ( body.changes[i].type == 2 )
                buf.putCARD16(body.changes[i].returnKeyboard);

            if ( body.changes[i].type == 3 )
                buf.putCARD16(body.changes[i].newMaster);

            if ( body.changes[i].type == 4 )
                buf.putCARD16(body.changes[i].detachDeviceID);

            if ( body.changes[i].type == 4 )
                buf.putPAD8(2);

        }
    }

    public static XInput2ChangeHierarchyRequestEnvelope decode(
            final long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            final XDecodeBuffer buf
    )

    {
        // The decoded count sizes the array directly, with no cap against remaining bytes. Fields
        // follow encode's order, with no padding.
        final int numChanges = buf.decodeCARD8asInt();
        final RawXIHierarchyChangeInfo[] changes;
        changes = new RawXIHierarchyChangeInfo[((int)(numChanges))];
        for ( int i = 0; i < changes.length; ++i )   {
            final int type = buf.decodeCARD16();
            final int length = buf.decodeCARD16();
            final int nameLen = ( ( type == 1 ) ? buf.decodeCARD16(): 0);
            final int sendCore = ( ( type == 1 ) ? buf.decodeCARD8asInt(): 0);
            final int enable = ( ( type == 1 ) ? buf.decodeCARD8asInt(): 0);
            // The name's byte count comes from the nameLen decoded just above for this change.
            final byte[] name = ( ( type == 1 ) ? buf.decodeLISTofINT8(nameLen): null);
            final int deviceID = ( ( type == 2 || type == 3 ) ? buf.decodeCARD16(): 0);
            final int returnMode = ( ( type == 2 ) ? buf.decodeCARD8asInt(): 0);
            final int returnPointer = ( ( type == 2 ) ? buf.decodeCARD16(): 0);
            final int returnKeyboard = ( ( type == 2 ) ? buf.decodeCARD16(): 0);
            final int newMaster = ( ( type == 3 ) ? buf.decodeCARD16(): 0);
            final int detachDeviceID = ( ( type == 4 ) ? buf.decodeCARD16(): 0);
            changes[i] = new RawXIHierarchyChangeInfo(type, length, nameLen, sendCore, enable, name, returnMode, returnPointer, returnKeyboard, deviceID, newMaster, detachDeviceID);
        }

        RawXInput2ChangeHierarchyRequest request = new RawXInput2ChangeHierarchyRequest(
                clientCache.index,
                sequenceNumber,
                numChanges,
                changes
        );
        XInput2ChangeHierarchyRequestEnvelope envelope = new XInput2ChangeHierarchyRequestEnvelope(request);
        return envelope;
    }

    public static void encode(
    final RawXInput2ChangeHierarchyRequest body, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buf)
    {
        // Mirrors decode field for field and writes no padding, so any reordering here must be
        // made there too.
        buf.encodeCARD8asInt(body.numChanges );
        for ( int i = 0; i < body.changes.length; ++i )
        {
            buf.encodeCARD16(body.changes[i].type );
            buf.encodeCARD16(body.changes[i].length );
            if ( body.changes[i].type == 1 )
                buf.encodeCARD16(body.changes[i].nameLen  );

            if ( body.changes[i].type == 1 )
                buf.encodeCARD8asInt(body.changes[i].sendCore  );

            if ( body.changes[i].type == 1 )
                buf.encodeCARD8asInt(body.changes[i].enable  );

            // The name is written without its own length. decode uses the nameLen encoded above,
            // so nameLen must equal name.length.
            if ( body.changes[i].type == 1 )
                buf.encodeLISTofINT8(body.changes[i].name  );

            if ( body.changes[i].type == 2 || body.changes[i].type == 3 )
                buf.encodeCARD16(body.changes[i].deviceID  );

            if ( body.changes[i].type == 2 )
                buf.encodeCARD8asInt(body.changes[i].returnMode  );

            if ( body.changes[i].type == 2 )
                buf.encodeCARD16(body.changes[i].returnPointer  );

            if ( body.changes[i].type == 2 )
                buf.encodeCARD16(body.changes[i].returnKeyboard  );

            if ( body.changes[i].type == 3 )
                buf.encodeCARD16(body.changes[i].newMaster  );

            if ( body.changes[i].type == 4 )
                buf.encodeCARD16(body.changes[i].detachDeviceID  );

        }
    }


	@Override
	public int getSize() {
		return getSize(request);
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// getSize includes the 4-byte header, which is written elsewhere. For example, one type-4
		// change gives 8 + 4 + 4 = 16, so 12 bytes are reserved.
		final int size = getSize( request ) - 4;
		final XByteBuffer buf = output.need( size );
		writeBody( request, buf );
	}

    @Override
    public void encode(
        ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
        XEncodeBuffer buf
    )

    {
        encode( request, clientCache, requestCache, buf );
    }

	/**
	 * Registers this request as sequence-numbered and asynchronous, and routes parsing and
	 * decoding to the static methods above.
	 */
	public static final IRequestFactory<RawXInput2ChangeHierarchyRequest> factory = new IRequestFactory<RawXInput2ChangeHierarchyRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2ChangeHierarchy;
        }

        @Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public XInput2ChangeHierarchyRequestEnvelope create(
				RawXInput2ChangeHierarchyRequest request) {
			return new XInput2ChangeHierarchyRequestEnvelope(request);
		}

		@Override
        public XInput2ChangeHierarchyRequestEnvelope readBody(final int clientIndex,
                final long sequenceNumber, final byte detail, final int remaining,
                final XByteBuffer buf) throws ErrorException
        {
            // remaining is passed on so readBody can cap the size of the change array.
            return XInput2ChangeHierarchyRequestEnvelope.readBody(clientIndex, sequenceNumber,
                    remaining, buf);
        }

		@Override
        public XInput2ChangeHierarchyRequestEnvelope decode(final long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,final XDecodeBuffer buf) {
            return XInput2ChangeHierarchyRequestEnvelope.decode(sequenceNumber, requestCache,
                    clientCache, buf);
        }

		/* 
		 * DEFAULT TRANSLATOR IMPLEMENTATION
		 */
		@Override
		public RawXInput2ChangeHierarchyRequest translate(
				RawXInput2ChangeHierarchyRequest in, ITranslator translator) {
			// Only the client index and sequence number are replaced. The count and the same
			// changes array are passed on, so device IDs inside the changes are not translated.
			return new RawXInput2ChangeHierarchyRequest(translator.getClientIndex(), translator.getSequenceNumber(), in.numChanges, in.changes);
		}
	};
}
