package com.meldavex.rx.xdmcp.messages;

import com.meldavex.rx.xdmcp.XDMCPSession;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Class supporting reading of XDMCP messages
 */
class XDMCPMessageReader {
    /**
     * Body reads throw IllegalStateException until getHeader has succeeded.
     */
    private enum State {
        HEADER,
        BODY
    }

    private State state = State.HEADER;

    private final ByteBuffer buffer;

    XDMCPMessageReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Extracts the header information.
     *
     * This includes:
     *  -  the message version,
     *  -  the op code,
     *  -  and the message length.
     *
     * Throws an XDMCPInvalidMessageException:
     *   -  if the version information is incorrect,
     *   -  if the opcode is not an XDM supported opcode,
     *   -  if the length does not match the actual message length.
     *
     * @return The XDMCPMessageHeader for the message
     * @throws BufferUnderflowException
     * @throws XDMCPInvalidMessageException
     */
    public final XDMCPMessageHeader getHeader()
            throws BufferUnderflowException, XDMCPInvalidMessageException {
        // The header is read through the unchecked Impl methods because the state is still HEADER.
        int version = getCARD16Impl();
        if (version != 1) {
            throw new XDMCPInvalidMessageException("Invalid XDMCP version: " + version);
        }
        XDMCPOpCode opcode = XDMCPOpCode.fromInt(getCARD16Impl());
        int length = getCARD16Impl();
        // The length must equal exactly the bytes left after the 6-byte header, e.g. a 10-byte
        // buffer needs length 4.
        if (buffer.remaining() != length) {
            throw new XDMCPInvalidMessageException(
                    "Specified message length (" + length +
                            ") does not match actual length (" + buffer.remaining() + ")");
        }

        // Set only after every check passes, so a rejected header leaves body reads locked.
        state = State.BODY;

        return new XDMCPMessageHeader(version, opcode, length);
    }

    /**
     * Provides a wrapper around the method for reading
     * a single unsigned byte.
     *
     * @return short (on a unsigned byte).
     * @throws BufferUnderflowException
     */
    public final short getCARD8()
            throws BufferUnderflowException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        return getCARD8Impl();
    }

    /**
     * Provides a wrapper around the method for reading
     * a short
     *
     * @return int (an unsigned short).
     * @throws BufferUnderflowException
     */
    public final int getCARD16()
            throws BufferUnderflowException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        return getCARD16Impl();
    }

    /**
     * Provides a wrapper around the method for reading
     * an integer.
     *
     * @return long (on a 32bit unsigned integer).
     * @throws BufferUnderflowException
     */
    public final long getCARD32()
            throws BufferUnderflowException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        return getCARD32Impl();
    }

    /**
     * Extract a byte[] from the body of the message.  The
     * array is preceded by its length as a CARD16.
     *
     * @return array representing the byte data from the body of the message
     * @throws BufferUnderflowException if there is less buffer remaining to read than are required to fill the array
     */
    public byte[] getARRAY8() throws BufferUnderflowException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        // The prefix is a CARD16, so at most 65535 bytes; a prefix larger than what remains throws
        // BufferUnderflowException.
        int length = getCARD16Impl();
        byte[] array = new byte[length];
        buffer.get(array);

        return array;
    }

    /**
     * Read an array of shorts from the body of the message.
     * 
     * @return array representing the array16 data
     * @throws BufferUnderflowException
     */
    public short[] getARRAY16() throws BufferUnderflowException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        // The count is a CARD8 (0 to 255), unlike the CARD16 prefix of ARRAY8; each element takes
        // two bytes.
        int length = getCARD8Impl();
        short[] array = new short[length];

        for (int i=0; i < array.length; i++) {
            array[i] = buffer.getShort();
        }

        return array;
    }

    /**
     * Return a human readable String read from the body of the message.
     *
     * @return String read from the body of the message.
     * @throws BufferUnderflowException if there is less buffer remaining to read than are required to fill the array
     */
    public final String getString()
            throws BufferUnderflowException {

        // getARRAY8 performs the state check; the bytes are decoded with
        // XDMCPSession.humanReadableCharset.
        return new String(getARRAY8(), XDMCPSession.humanReadableCharset);
    }

    /**
     * Reads an array of human readable strings from the body
     * of the message.
     *
     * @return list of strings representing the array of strings data
     * @throws BufferUnderflowException if there is less buffer remaining to read than are required to fill the array
     */
    public final List<String> getArrayOfStrings()
            throws BufferUnderflowException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        // A CARD8 count, so at most 255 strings; a count of zero gives an empty list.
        int length = getCARD8Impl();
        List<String> list = new ArrayList<String>(length);

        for (int i = 0; i < length; i++) {
            list.add(getString());
        }

        return list;
    }

    /**
     * Read the connection types followed by the connection
     * addresses and pair them up.
     *
     * @return list of XDMCPConnection
     * @throws XDMCPInvalidMessageException if the number of types does not match the number of addresses
     */
    public List<XDMCPConnection> getConnectionArray() throws XDMCPInvalidMessageException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        // Layout: CARD8 type count, that many 2-byte types, CARD8 address count, then each address
        // as an ARRAY8. The i-th type pairs with the i-th address.
        int connectionTypeCount = getCARD8Impl();
        short[] connectionTypes = new short[connectionTypeCount];
        for (int i = 0; i < connectionTypeCount; i++)
            connectionTypes[i] = buffer.getShort();
        int connectionAddressCount = getCARD8Impl();
        ArrayList<XDMCPConnection> connections = new ArrayList<XDMCPConnection>();

        // A count mismatch is detected before any address bytes are consumed.
        if (connectionTypeCount == connectionAddressCount) {
            for (int i = 0; i < connectionAddressCount; i++) {
                byte[] address = getARRAY8();
                XDMCPConnection connection = new XDMCPConnection(connectionTypes[i], address);
                connections.add(connection);
            }
        } else {
            throw new XDMCPInvalidMessageException(
                    "Connection type count (" + connectionTypeCount +
                            ") does not match connection address count (" + connectionAddressCount + ")");
        }

        return connections;
    }
    /**
     * Test whether all of the bytes have been extracted
     * from the buffer read.
     *
     * @throws IllegalStateException
     * @throws XDMCPInvalidMessageException if the message contains unexpected extra bytes
     */
    public final void done() throws IllegalStateException, XDMCPInvalidMessageException {
        // Compares position with limit, not with the header length; there is no state check, so it
        // works in any state.
        int difference = buffer.limit() - buffer.position();
        if (difference != 0) {
            throw new XDMCPInvalidMessageException("Message contains " + difference + " unexpected bytes");
        }
    }

    /**
     * Provides a single unsigned byte (currently treated
     * as a short) instead of a signed byte.
     *
     * @return (a short on an unsigned byte).
     * @throws BufferUnderflowException
     */
    private short getCARD8Impl()
            throws BufferUnderflowException {
        // The mask maps bytes 0x80 to 0xFF to 128 to 255, e.g. byte -1 becomes 255.
        return (short) (buffer.get() & 255);
    }

    /**
     * Reads an unsigned short, returned as an int.
     *
     * @return int (on an unsigned short).
     * @throws BufferUnderflowException
     */
    private int getCARD16Impl()
            throws BufferUnderflowException {
        // The mask keeps the value unsigned, e.g. 0xFFFF becomes 65535 instead of -1.
        return (buffer.getShort() & 65535);
    }

    /**
     * Treats signed integers as unsigned.  This is done
     * in java by simply returning a long which has been
     * casted to perform the 0 padding to treat a 32 bit
     * signed integer as an unsigned integer.
     *
     * @return long (on a 32bit unsigned integer).
     * @throws BufferUnderflowException
     */
    private long getCARD32Impl()
            throws BufferUnderflowException {
        // The mask keeps the value unsigned, e.g. -1 becomes 4294967295.
        return (((long) buffer.getInt()) & 0xffffffffL);
    }
}
