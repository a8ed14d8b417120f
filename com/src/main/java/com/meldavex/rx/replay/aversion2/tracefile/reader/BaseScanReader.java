package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ReplyPacket;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryExtensionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.trace.TracePacketType;

/**
 * Base class for the 'scan' readers.
 */
public abstract class BaseScanReader extends BaseFileReader {
    /**
     * Packet index before the first packet of the trace file has been read
     */
    public static final int AT_START = -1;

    /**
     * The trace file opener object
     */
    protected final TraceFileOpener fileOpener;

    /**
     * Constructs a trace packet reader.
     *
     * @param fileOpener         the trace file opener
     */
    public BaseScanReader(TraceFileOpener fileOpener)
        throws RXException
    {
        super(fileOpener);

        // This field hides the base field of the same name with the narrower TraceFileOpener type,
        // which is needed for getVectors().
        this.fileOpener = fileOpener;
    }

    /**
     * Scans the version 2 trace file and calls the scan packet callback for this reader.
     */
    public void scan()
        throws RXException
    {
        // A fresh map per scan lets each reply be paired with its request as the file is read in
        // order.
        SequenceToRequestMap requestMap = new SequenceToRequestMap(SequenceToRequestMapDataFactoryArrayImpl.INSTANCE);

        // Starting at AT_START makes the first packet index 0.
        int index = AT_START;
        int protocolIndex = 0;

        while (true) {
            BasePacket packet = this.readNextPacket(requestMap);
            if (packet == null) {
                break;
            }

            if (packet.header.getType() == TracePacketType.ReplyPacket) {
                // Runs before scanPacket, so extension vectors are already updated when the
                // callback sees the reply.
                this.handleQueryExtension((ReplyPacket) packet);
            }

            ++index;

            if(packet.isProtocolPacket())
            {
                ++protocolIndex;
            }

            this.scanPacket(index, protocolIndex, packet);
        }

        // Passes the last index, not a count. It is AT_START (-1) when the file has no packets.
        this.endOfFile(index);
    }

    /**
     * Called for each trace packet contained in the trace file.
     * @param index the packet index; 0 is the first packet in the file; 1 is the next packet; etc.
     * @param protocolIndex the number of protocol packets read so far, including this packet
     * @param packet the packet
     */
    protected abstract void scanPacket(int index, int protocolIndex, BasePacket packet);

    /**
     * Called when the end of the trace file has been reached.
     * @param packetCount the index of the last packet handled
     */
    protected void endOfFile(int packetCount) { }

    /**
     * Called from {@link #scan()} when a {@link ReplyPacket} is read.
     * The packet is examined to see if it is a QueryExtensionReply. If it is, then
     * the extension is added to the vectors.
     */
    private void handleQueryExtension(ReplyPacket replyPacket) {
        if(replyPacket.requestPacket == null)
        {
            return;
        }

        // Look for a query extension request

        if(replyPacket.requestPacket.request.opcode != OpCode.QUERY_EXTENSION)
        {
            return;
        }
        // The opcode check above identifies the request as a query-extension request. The reply
        // cast relies on the reply belonging to that request.
        RawQueryExtensionRequest queryExtensionRequest = (RawQueryExtensionRequest) replyPacket.requestPacket.request;
        RawQueryExtensionReply queryExtensionReply = (RawQueryExtensionReply) replyPacket.reply;

        // Only extensions the server reported as present are recorded.
        if(queryExtensionReply.present == 1)
        {
            // The vectors come from the shared opener, so they are updated only while holding the
            // file lock.
            this.fileLock.lock();
            try {
                // Add the extension to the vectors

                OpCode opCode = OpCode.getOpCodeForExtension(queryExtensionRequest.name);
                if(opCode != null)                                      // null means this is an extension we don't care about
                {
                    this.fileOpener.getVectors().addExtension(opCode, queryExtensionReply.major, queryExtensionReply.firstEvent, queryExtensionReply.firstError);
                    this.fileOpener.getVectors().markExtensionInProtocol(opCode);
                }
            } finally {
                this.fileLock.unlock();
            }
        }
    }
}
