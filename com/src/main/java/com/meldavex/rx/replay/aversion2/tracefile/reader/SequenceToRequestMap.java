package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawSendEventRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Maps sequence numbers to the request packets they represent per client.  Also caches XIM related packets.
 */
public class SequenceToRequestMap {

    /**
     * Used to actually construct the internal map per client index.
     */
    private final SequenceToRequestMapDataFactory sequenceToRequestMapDataFactory;

    /*
     * Per-client request data, keyed by client index.
     */
    protected final Map<Integer, SequenceToRequestMapData> clientIndexMap;

    /**
     * Per-client XIM event data, collected by addXimData and drained by resetXimData.
     */
    protected final Map<Integer, XimMoreDataData> clientXIMDataMap;

    /*
     * Cache of packets that will be referenced by the PropertyNotify events replayed
     */
    protected final Map<XimPropertyKey, RequestPacket> ximPropertyMap;

    /*
     * Cache of packets that will be referenced by the ClientMessage events replayed
     */
    protected final Map<Integer, RequestPacket> ximSendEventMap;

    /**
     * Connection setup reply used to convert a SendEvent destination window to a client index.
     */
    @Nullable
    protected RawCONNECTION_SETUP_REPLY connectionSetupReply;

    public SequenceToRequestMap( SequenceToRequestMapDataFactory sequenceToRequestMapDataFactory ) {
        this.sequenceToRequestMapDataFactory = sequenceToRequestMapDataFactory;
        clientIndexMap = new HashMap<Integer, SequenceToRequestMapData>();
        clientXIMDataMap = new HashMap<Integer, XimMoreDataData>();
        ximPropertyMap = new HashMap<XimPropertyKey, RequestPacket>();
        ximSendEventMap = new HashMap<Integer, RequestPacket>();

        connectionSetupReply = null;
    }

    // Maps the client index to a client data map, in which the request is registered.
    public void register( RequestPacket request ) {
        // Session requests are never registered, so a lookup of their sequence numbers returns
        // null.
        if ( RequestPacket.isSessionRequest( request.request ) ) {
            return;
        }
        SequenceToRequestMapData data = getOrCreateClientData( request.header.getClientIndex() );
        data.register( request );

        // Save ChangeProperty requests that have format==8, keyed by window and property.
        if ( request.request instanceof RawChangePropertyRequest ) {
            RawChangePropertyRequest raw = (RawChangePropertyRequest) request.request;
            if ( raw.rawFormat == 8 ) {
                // Keyed only by window and property, so a later format-8 ChangeProperty on the
                // same pair replaces the earlier packet.
                ximPropertyMap.put( new XimPropertyKey( raw.windowID, raw.propertyAtom ), request );
            }
        }

        // Save SendEvent requests that will send ClientMessages
        if ( request.request instanceof RawSendEventRequest) {
            RawSendEventRequest raw = (RawSendEventRequest) request.request;
            if ( raw.eventCode == EventCode.ClientMessage.ordinal() ) {
                // ClientMessage SendEvents are cached by destination client index only after a
                // connection setup reply is set; earlier ones are not cached. A later one for the
                // same client replaces the earlier one.
                if ( connectionSetupReply != null ) { // needed for conversion
                    ximSendEventMap.put( connectionSetupReply.getClientIndex( raw.destination.xid), request );
                }
            }
        }
    }
    /**
     * Per-client data is built by the factory on first use, and the instance is then reused for
     * that client.
     */
    private SequenceToRequestMapData getOrCreateClientData( int clientIndex ) {
        SequenceToRequestMapData data = getClientData( clientIndex );

        if ( data == null ) {
            data = sequenceToRequestMapDataFactory.build();
            clientIndexMap.put( clientIndex, data );
        }

        return data;
    }
    private SequenceToRequestMapData getClientData( int clientIndex ) {
        return clientIndexMap.get( clientIndex );
    }

    public void discardToSequence( int clientIndex, long sequenceNumber ) {
        SequenceToRequestMapData data = getClientData( clientIndex );
        // A client with no data is ignored.
        if ( data != null ) {
            data.discardToSequence( sequenceNumber );
        }
    }

    /**
     * Retrieve the RequestPacket based on the Client Index and Sequence.
     * @param clientIndex The Client Index to query
     * @param sequenceNumber The sequence number to query
     * @return The packet if it exists or null if it is not found.
     */
    @Nullable
    public RequestPacket lookup( int clientIndex, long sequenceNumber ) {
        RequestPacket result = null;
        SequenceToRequestMapData data = getClientData( clientIndex );
        if ( data != null ) {
            result = (RequestPacket) data.lookup( sequenceNumber );
        }
        return result;
    }
    @Nullable
    public RequestPacket lookupLast( int clientIndex ) {
        SequenceToRequestMapData data = getClientData( clientIndex );
        return (data == null) ? null : (RequestPacket) data.lookupLast();
    }

    /**
     * Set the connection setup reply in this map, if none is set yet and the reply was successful.
     *
     * @param connSetupReply Reply to set
     */
    public void registerConnectionSetupReply( @Nullable RawCONNECTION_SETUP_REPLY connSetupReply ) {
        // Only the first non-null successful reply is kept, and clear() leaves it in place.
        if ( connSetupReply != null && connectionSetupReply == null && connSetupReply.success != 0) {
            connectionSetupReply = connSetupReply;
        }
    }

    /**
     * Register the last timing response for the response's client index.
     * @param response The timing response to register.
     */
    public void registerTimingResponse( BasePacket response ) {
        // This creates client data if none exists, so a client can hold a timing response without
        // any registered request.
        SequenceToRequestMapData data = getOrCreateClientData( response.header.getClientIndex() );
        data.setLastTimingResponse( response );
    }

    /**
     * Look up the last timing response received for the given client index.
     * @param clientIndex Client index to look up.
     * @return The packet or null if we don't have one.
     */
    @Nullable
    public BasePacket lookupLastTimingResponse( int clientIndex ) {
        SequenceToRequestMapData data = getClientData( clientIndex );
        return (data == null) ? null : data.getLastTimingResponse();
    }

    private XimMoreDataData getOrCreateClientXimData( int clientIndex ) {
        XimMoreDataData data = getClientXimData( clientIndex );

        if ( data == null ) {
            data = new XimMoreDataData( );
            clientXIMDataMap.put( clientIndex, data );
        }

        return data;
    }

    private XimMoreDataData getClientXimData( int clientIndex ) {
        return clientXIMDataMap.get( clientIndex );
    }


    /**
     * Add an XIM event to the list of the event's client index.
     * @param event event to add
     */
    public void addXimData( EventPacket event ) {
        XimMoreDataData data = getOrCreateClientXimData( event.event.getClientIndex() );
        data.ximDataList.add( event );
    }

    /**
     * Resets (removes) and returns the current list of collected XIM events.
     * @param clientIndex The client index whose list of XIM events to retrieve
     * @return the current list of XIM events or null if none exists for client index
     */
    @Nullable
    public List<EventPacket> resetXimData( int clientIndex ) {
        List<EventPacket> result;

        XimMoreDataData data = getClientXimData( clientIndex );
        if ( ( data != null ) && !data.ximDataList.isEmpty() ) {
            // The caller gets a copy, so later adds do not change it. An empty list is reported as
            // null, not as an empty list.
            result = new ArrayList<EventPacket>( data.ximDataList );
            data.ximDataList.clear();
        }
        else {
            result = null;
        }

        return result;
    }


    /**
     * Returns the ChangeProperty request packet saved for the given window and property atom.
     *
     * @param window the window of the property
     * @param atom the property atom used
     * @return the request packet which set the property
     */
    public RequestPacket findXimChangePropertyPacket( RawWINDOW window, RawATOM atom ) {
        return ximPropertyMap.get( new XimPropertyKey( window, atom) );
    }

    /**
     * Returns the SendEvent request packet saved for the given destination client index.
     *
     * @param clientIndex the client index of the SendEvent destination.
     * @return the request packet which sent the event
     */
    public RequestPacket findXimSendEventPacket( int clientIndex ) {
        return ximSendEventMap.get( clientIndex );
    }

    /**
     * Clear out caches from all collections.
     */
    public void clear() {
        // Per-client entries stay in the map and are only cleared; the connection setup reply is
        // kept.
        for ( SequenceToRequestMapData data : clientIndexMap.values() ) {
            data.clear();
        }
        clientXIMDataMap.clear();
        ximPropertyMap.clear();
        ximSendEventMap.clear();
    }

}
