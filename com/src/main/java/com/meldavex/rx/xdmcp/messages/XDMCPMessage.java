package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Base class for XDMCP messages
 *
 */
public abstract class XDMCPMessage {
    /**
     * Maximum length of an XDM message
     */
    public static final int XDM_MAX_MESSAGE_LENGTH = 8192;

    /**
     * Convert from a ByteBuffer to an XDMCPMessage
     * @param buffer buffer containing the raw data
     * @return an instance of the XDMCP message
     * @throws XDMCPInvalidMessageException if the buffer does not contain a valid XDMCP message
     */
    public static XDMCPMessage fromByteBuffer(ByteBuffer buffer) throws XDMCPInvalidMessageException {

        try {
            XDMCPMessageReader reader = new XDMCPMessageReader(buffer);
            // Reading the header rejects a wrong version, an unknown opcode or a length mismatch
            // before any body field is read.
            XDMCPMessageHeader header = reader.getHeader();
            XDMCPMessage msg;

            switch(header.getOpCode()) {
                case BROADCAST_QUERY:
                    msg = BroadcastQuery.read(reader);
                    break;

                case QUERY:
                    msg = Query.read(reader);
                    break;

                case INDIRECT_QUERY:
                    msg = IndirectQuery.read(reader);
                    break;

                case WILLING:
                    msg = Willing.read(reader);
                    break;

                case UNWILLING:
                    msg = Unwilling.read(reader);
                    break;

                case REQUEST:
                    msg = Request.read(reader);
                    break;

                case ACCEPT:
                    msg = Accept.read(reader);
                    break;

                case DECLINE:
                    msg = Decline.read(reader);
                    break;

                case MANAGE:
                    msg = Manage.read(reader);
                    break;

                case REFUSE:
                    msg = Refuse.read(reader);
                    break;

                case FAILED:
                    msg = Failed.read(reader);
                    break;

                // FORWARD_QUERY, KEEP_ALIVE and ALIVE pass the header check but end here.
                default:
                    /* The opcode itself is valid, but no message class handles it */
                    throw new XDMCPInvalidMessageException("Unrecognized opcode " + header.getOpCode());

            }

            // Leftover bytes after the body invalidate the whole message, so each read method must
            // consume exactly its fields.
            reader.done();
            return msg;

        } catch (BufferUnderflowException ex) {
            // A short body surfaces as an underflow and is rethrown, so callers handle a single
            // exception type.
            throw new XDMCPInvalidMessageException(ex);
        }
    }

    /**
     * Retrieve the opcode for this message
     * @return the opcode of this message
     */
    public abstract XDMCPOpCode getOpCode();

    /**
     * Convert the XDMCP message into a binary ByteBuffer
     * @return an instance of ByteBuffer
     * @throws BufferOverflowException if the data is too long to fit into the buffer
     */
    public ByteBuffer toByteBuffer() throws BufferOverflowException {
        // A fresh 8192-byte buffer, so larger messages overflow; it is returned flipped, ready to
        // read from position 0.
        ByteBuffer buffer = ByteBuffer.allocate(XDM_MAX_MESSAGE_LENGTH);
        toByteBuffer(buffer);
        return buffer;
    }
    /**
     * The buffer must be at position 0, because the length is patched at absolute offset 4; it is
     * flipped on return.
     */
    public void toByteBuffer(ByteBuffer buffer) throws BufferOverflowException {
        XDMCPMessageWriter writer = new XDMCPMessageWriter(buffer);

        writer.putHeader(getOpCode());
        write(writer);
        writer.done();
    }

    protected abstract void write(XDMCPMessageWriter writer) throws BufferOverflowException;
}
