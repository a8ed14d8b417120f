package com.meldavex.rx.replay.aversion2.tracefile.clientrange;

import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion3.tracefile.data.ClientRangeData;
import com.meldavex.rx.replay.aversion3.tracefile.data.QuarkRangesByInputMethodID;
import com.meldavex.rx.xclients.rxaime.protocol.raw.IRawXimProtocol;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimOpenReply;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * All of the packets between the beginning of a client connection and the end of the client connection make up the
 * client's range.
 */
public class ClientRange implements IClientRange {

    protected final int clientIndex;
    protected final ByteOrder byteOrder;
    protected final long startingOffset;
    protected final int startingIndex;

    /** starts at 1 for first client range */
    protected final int clientInstance;

    /** This is set when the client range ends; defaults to MAX_VALUE. */
    protected long endingOffset;

    /** This is set when the client range ends; defaults to MAX_VALUE. */
    protected int endingIndex;

    protected String name;

    /**
     * true iff client has spoken to RWM
     */
    protected boolean rwmClient;

    /**
     * true if this client is an XIM Server
     * */
    protected boolean isXimServer;

    /**
     * Quark ranges of an XIM server, indexed by input method id. Null until the range is marked as an XIM server.
     */
    protected List<QuarkRangeByInputMethodID> quarkRangesByInputMethodID;

    protected boolean isXimClient;
    protected ClientRange ximServer;

    /**
     * Both ending values start at their MAX_VALUE, so a new range stays open to the end of the
     * trace until it is closed. Only 'B' selects big-endian; every other byte-order value,
     * including 'l', gives little-endian.
     */
    protected ClientRange(int clientIndex, long startingOffset, int startingIndex, int clientInstance, RawBYTE_ORDER rawByteOrder) {
        this.clientIndex = clientIndex;
        this.startingOffset = startingOffset;
        this.startingIndex = startingIndex;
        this.clientInstance = clientInstance;

        this.endingOffset = Long.MAX_VALUE;
        this.endingIndex = Integer.MAX_VALUE;
        this.name = "<unknown>";
        this.rwmClient = false;
        this.isXimServer = false;
        this.isXimClient = false;

        this.byteOrder = (rawByteOrder.rawByteOrder == 'B') ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    /**
     * An offset that is not past the start is ignored, so a range never ends before it begins. The
     * ending offset is also set only once. The ending index is set only once, so the
     * first implied index wins.
     */
    protected void setImpliedEndingOffset(long offset, int packetIndex) {
        if (endingOffset == Long.MAX_VALUE && offset > startingOffset) {
            this.endingOffset = offset;
        }
        if (endingIndex == Integer.MAX_VALUE && packetIndex > startingIndex) {
            this.endingIndex = packetIndex;
        }
    }

    /**
     * Overrides both ends unconditionally, even if they were already set.
     */
    protected void setExplicitEndingOffset(long offset, int packetIndex) {
        this.endingOffset = offset;
        this.endingIndex = packetIndex;
    }

    /**
     * Calling this again replaces the list, which drops every quark range registered so far.
     */
    public void markAsXimServer() {
        isXimServer = true;
        quarkRangesByInputMethodID = new ArrayList<QuarkRangeByInputMethodID>();
    }

    /**
     * Mark the client range as an XIM server if it has not been marked already
     */
    private void defaultMarkAsXimServer() {
        // A null list is the "not yet marked" signal, so lazy marking never discards existing
        // quark ranges.
        if (quarkRangesByInputMethodID == null) {
            markAsXimServer();
        }
    }

    @Override
    public boolean isRwmClient() {
        return rwmClient;
    }

    public void setXimClient(ClientRange ximServer) {
        isXimClient = true;
        this.ximServer = ximServer;
    }

    @Override
    public boolean isXimServer() {
        return isXimServer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isXimClient() {
        return isXimClient;
    }

    @Override
    public IClientRange getXimServer() {
        return ximServer;
    }

    @Override
    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    @Override
    public int getClientInstance() {
        return clientInstance;
    }

    @Override
    public long getStartingOffset() {
        return startingOffset;
    }

    @Override
    public long getEndingOffset() {
        return endingOffset;
    }

    @Override
    public int getStartingIndex() {
        return startingIndex;
    }

    @Override
    public int getEndingIndex() {
        return endingIndex;
    }

    /**
     * Marks this range as an XIM server if needed. openReply must be a RawXimOpenReply, otherwise
     * the cast fails. The quark range is keyed by input method id and starts at the packet's byte
     * offset.
     */
    public void registerQuarkTable(EventPacket packet, IRawXimProtocol openReply) {
        defaultMarkAsXimServer();

        // get the raw aime open reply to get all the individual attributes
        RawXimOpenReply reply = (RawXimOpenReply) openReply;
        int id = reply.getInputMethodID();
        getOrCreateQuarkRangesByInputId(id).addQuarkRange(packet.header.getByteOffset(), reply);
    }

    /**
     * Quarks are scoped by input method id. Get or create the range corresponding to an input method index
     * @param inputMethodID The input method id of interest.
     *
     * @return The quark range for the specific input method id
     */
    private QuarkRangeByInputMethodID getOrCreateQuarkRangesByInputId(int inputMethodID) {

        // The id is the index in a list that holds one range per id
        while (quarkRangesByInputMethodID.size() <= inputMethodID) {
            // Pads the list with nulls so the id can be used as an index. For example, id 3 on an
            // empty list adds four nulls, and slot 3 is filled below. A negative id skips the loop
            // and makes get throw.
            quarkRangesByInputMethodID.add(null);
        }

        // ensure QuarkRange is available
        QuarkRangeByInputMethodID range = quarkRangesByInputMethodID.get(inputMethodID);
        if (range == null) {
            range = new QuarkRangeByInputMethodID(inputMethodID);
            quarkRangesByInputMethodID.set(inputMethodID, range);
        }

        return range;
    }

    @Override
    @Nullable
    public IQuarkRange getQuarkRange(int inputMethodID, long packetOffset) {
        // Side effect: asking any range for a quark range marks it as an XIM server.
        defaultMarkAsXimServer();

        // Returns null for an id with no slot, an empty slot, or an offset no quark range covers.
        if (inputMethodID < quarkRangesByInputMethodID.size()) {
            QuarkRangeByInputMethodID range = quarkRangesByInputMethodID.get(inputMethodID);
            if (range != null) {
                return range.getQuarkRange( packetOffset);
            }
        }
        return null;
    }

    /**
     * Null slots are kept so that a list position still equals the input method id. The linked XIM
     * server is built again here as a nested copy.
     */
    public ClientRangeData build() {
        List<QuarkRangesByInputMethodID> tempRanges;
        if ( quarkRangesByInputMethodID == null ) {
            tempRanges = new ArrayList<QuarkRangesByInputMethodID>(0);
        } else {
            tempRanges = new ArrayList<QuarkRangesByInputMethodID>(quarkRangesByInputMethodID.size());
            for(QuarkRangeByInputMethodID builder: quarkRangesByInputMethodID) {
                tempRanges.add(builder==null?null:builder.build());
            }
        }

        return new ClientRangeData(clientIndex, byteOrder, startingOffset, endingOffset, startingIndex, endingIndex,
                                   clientInstance, name, rwmClient, isXimServer,
                                   tempRanges,
                                   isXimClient?ximServer.build():null);
    }
}
