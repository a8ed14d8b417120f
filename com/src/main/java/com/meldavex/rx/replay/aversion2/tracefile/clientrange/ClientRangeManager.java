/*
 * Maps each client index to its list of connection ranges and routes packet-driven updates (names,
 * RWM use, XIM roles, quark tables, disconnects) to the range that covers a packet's byte offset.
 * Lookups try the range containing the offset; a negative offset selects the client's last range.
 * When no range is found, getClientRange returns a fresh implicit range that is not stored, so
 * edits made to it do not persist. build converts every stored range into data objects and keeps
 * null entries for client indices that were never registered.
 */
package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangeData;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangesForClientIndex;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps track of the client ranges of a sample and associates packets with the correct ranges.
 */
public class ClientRangeManager {

    /**
     * The default byte order, used for client 0 and for every range created without a connection
     * setup.
     */
    public static final RawBYTE_ORDER RawLSB = new RawBYTE_ORDER((byte) 'l');

    /**
     * This holds all of the client connections for the lifetime of the sample, indexed by client index.
     *
     * This list:
     * <ul>
     *     <li>starts with the range of client 0
     *     <li>grows as each new client connection is registered
     *     <li>does not shrink
     * </ul>
     */
    private final List<ClientRangeByClientID> clientRangesByClientID = new ArrayList<ClientRangeByClientID>();

    public ClientRangeManager() {
        init();
    }

    /**
     * The result has one entry per client index, in index order, with null where no client was
     * registered.
     */
    public List<ClientRangesForClientIndex> build() {
        List<ClientRangesForClientIndex> result = new ArrayList<ClientRangesForClientIndex>(clientRangesByClientID.size());
        for(ClientRangeByClientID crbByClient: clientRangesByClientID) {
            if (crbByClient == null) {
                result.add(null);
            } else {
                List<ClientRangeData> ranges = new ArrayList<ClientRangeData>();
                for(ClientRange builder: crbByClient.getRanges()) {
                    ranges.add(builder.build());
                }
                result.add(new ClientRangesForClientIndex(crbByClient.getClientIndex(), ranges));
            }
        }
        return result;
    }

    /**
     * init is final, so calling it from the constructor cannot reach a subclass override. It also
     * discards all registered clients and leaves only the range of client 0.
     */
    public final void init() {
        clientRangesByClientID.clear();
        ClientRangeByClientID range = new ClientRangeByClientID(0);
        // Client 0 starts at offset 0 and packet 0 with least significant byte first.
        range.addClientRange(0, 0, RawLSB); // x11 protocol uses `l` to note "least significant byte first"
        clientRangesByClientID.add(range);
    }

    /**
     * Each client's last range ends one byte and one packet before the given position. Ranges that
     * already have an end, or that would end before they start, stay as they are.
     */
    public void closeOpenRanges(long packetOffset, int packetIndex) {
        for(ClientRangeByClientID clientRange: clientRangesByClientID) {
            if (clientRange != null) {

                clientRange.setImpliedEndingOffset(packetOffset, packetIndex);
            }
        }
    }

    public void registerClient(int clientIndex, long byteOffset, RawBYTE_ORDER rawByteOrder, int packetIndex) {
        // grow the list to cover clientIndex
        while (clientIndex >= clientRangesByClientID.size()) {
            // The list is padded with nulls up to clientIndex. For example, registering index 3 on
            // a list of size 1 adds null at 1, 2 and 3.
            clientRangesByClientID.add(null);
        }

        // ensure range is available
        ClientRangeByClientID range = clientRangesByClientID.get(clientIndex);
        if (range == null) {
            range = new ClientRangeByClientID(clientIndex);
            clientRangesByClientID.set(clientIndex, range);
        }

        // A second connection on the same index appends a new range and gives the prior one its
        // implied end.
        range.addClientRange(byteOffset, packetIndex, rawByteOrder);
    }

    /**
     * The client is registered at this offset only when no stored range of that client covers it.
     */
    public void ensureClientRange(int clientIndex, long byteOffset, int packetIndex) {
        if (findClientRange(clientIndex, byteOffset) == null) {
            registerClient(clientIndex, byteOffset, RawLSB, packetIndex);
        }
    }

    @NotNull
    public ClientRange getClientRange(int clientIndex, long packetOffset) {

        ClientRange result = findClientRange(clientIndex, packetOffset);
        if (result == null) {
            // The implicit range starts at 0, is instance 1, uses LSB order and is not added to
            // the list.
            result = createImplicitRange(clientIndex);
        }
        return result;
    }

    private ClientRange createImplicitRange(int clientIndex) {
        return new ClientRange(clientIndex, 0, 0, 1, RawLSB);
    }

    private ClientRange findClientRange(int clientIndex, long packetOffset) {
        ClientRange result = null;
        if (clientIndex < clientRangesByClientID.size()) {
            final ClientRangeByClientID range = clientRangesByClientID.get(clientIndex);
            if (range != null) {
                // A negative offset asks for the newest range of the client, whatever that range
                // covers.
                result = (packetOffset < 0) ? range.getLastRange() : range.getClientRange(packetOffset);
            }
        }
        return result;
    }

    public void registerXIMServer(IPacketHeader header) {
        ClientRange range = getClientRange(header.getClientIndex(), header.getByteOffset());
        range.markAsXimServer();
    }

    /**
     * The lookup order is the range covering the offset, then the client's last range, and as a
     * last resort a new range. That new range starts at this offset and ends at the same offset.
     */
    public void unregisterClient(IPacketHeader header, int packetIndex) {
        ClientRange range = findClientRange(header.getClientIndex(), header.getByteOffset());
        if (range == null) {
            range = findClientRange(header.getClientIndex(), -1);    // fall back to the last range
            if (range == null) {
                // no range known for this client, so create one
                registerClient(header.getClientIndex(), header.getByteOffset(), RawLSB, packetIndex);
                range = findClientRange(header.getClientIndex(), header.getByteOffset());
                assert range != null;
            }
        }
        // Unlike an implied end, this end always overwrites any earlier one.
        range.setExplicitEndingOffset(header.getByteOffset(), packetIndex);
    }

    public void setClientName(IPacketHeader header, Serializable data, int dataLength) {
        ClientRange range = getClientRange(header.getClientIndex(), header.getByteOffset());
        // data must be a byte array; the bytes are decoded with the platform's default charset.
        range.name = new String((byte[])data, 0, dataLength);
    }

    /**
     * If no stored range covers the packet, the flag lands on an unstored implicit range.
     */
    public void setRWMClient(IPacketHeader header) {
        ClientRange range = getClientRange(header.getClientIndex(), header.getByteOffset());
        range.rwmClient = true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(1024);
        sb.append("Client ranges (sorted by byte offset):\n");

        // compute sorted list
        List<ClientRange> sortedList = new LinkedList<ClientRange>();
        for (ClientRangeByClientID rangeByClientID : clientRangesByClientID) {
            if (rangeByClientID == null) {
                continue;
            }
            final List<ClientRange> clientRanges = rangeByClientID.getRanges();
            for (ClientRange cr : clientRanges) {

                boolean added = false;
                final ListIterator<ClientRange> it = sortedList.listIterator();
                while (it.hasNext()) {
                    ClientRange cr2 = it.next();
                    // This is an insertion sort by starting offset. The strict comparison places a
                    // range after any ranges with an equal start, so ties keep the order in which
                    // they were visited.
                    if (cr.startingOffset < cr2.startingOffset) {
                        it.previous();
                        it.add(cr);
                        added = true;
                        break;
                    }
                }
                if (!added) {
                    sortedList.add(sortedList.size(), cr);
                }
            }
        }

        // print sorted list
        for (ClientRange cr : sortedList) {
            sb.append("client ").append(cr.clientIndex).append(", range ").append(cr.startingOffset)
                    .append(" to ").append((cr.endingOffset == Long.MAX_VALUE ? "   end" : "" + cr.endingOffset))
                    .append(", name=").append(cr.name)
                    .append(cr.isXimServer ? ", XIM SERVER" : "")
                    .append(cr.isXimClient ? ", XIM CLIENT" : "")
                    .append('\n');
        }

        return sb.toString();
    }

    /**
     * A range already marked as an XIM server is never linked to a server.
     */
    public void registerXimClient(EventPacket packet, @NotNull RawCONNECTION_SETUP_REPLY connectionSetupReply) {
        // get the X11 protocol header to get the client index
        IPacketHeader header = packet.header;
        ClientRange range = getClientRange(header.getClientIndex(), header.getByteOffset());
        if (!range.isXimServer) {

            // get the client message which identifies the server
            RawClientMessageEvent cme = (RawClientMessageEvent) packet.event;

            // The first integer of the client message data is taken as the server's atom and
            // resolved to a client index through the connection setup reply.
            int serverAtomID = ((int[])cme.data)[0];

            // map the first data value of the client message to the server's client index
            int serverIndex = connectionSetupReply.getClientIndex( serverAtomID );
            ClientRange server = getClientRange(serverIndex, header.getByteOffset());

            // this is an XIM-Client talking to an XIM-Server
            range.setXimClient(server);
        }
    }

    public void registerQuarkTable(EventPacket packet, IRawXimProtocol openReply) {
        final IPacketHeader header = packet.header;
        ClientRange range = getClientRange(header.getClientIndex(), header.getByteOffset());
        // Only a range previously linked by registerXimClient has a server. The quark table is
        // stored on that server range, not on the client range.
        ClientRange server = range.ximServer;     // the XIM server this client is connected to, if any
        if (server != null) {
            server.registerQuarkTable(packet, openReply);
        }
    }

}
