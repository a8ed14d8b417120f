package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Class supporting writing of XDMCP messages
 */
class XDMCPMessageWriter {
    /**
     * Runs HEADER, then BODY, then DONE; a writer is single use and done() cannot run twice.
     */
    private enum State {
        HEADER,
        BODY,
        DONE
    }

    private State state = State.HEADER;

    private final ByteBuffer buffer;

    XDMCPMessageWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Writes the requisite header information to the data buffer.
     * This includes extra space where the length will be written once
     * all of the data has been written
     *
     * @param opcode opcode of the XDMCP message
     * @throws BufferOverflowException
     * @throws IllegalStateException
     */
    public void putHeader(XDMCPOpCode opcode) throws BufferOverflowException, IllegalStateException {
        // The header must come first; done() later fills the length slot at offsets 4 to 5.
        if (state != State.HEADER) {
            throw new IllegalStateException();
        }

        // Write the version
        putCARD16Impl(1);
        // Write the opcode
        putCARD16Impl(opcode.toInt());
        // This is a place holder for the length.  Store len(0)
        putCARD16Impl(0);

        state = State.BODY;
    }

    /**
     * Stores an unsigned byte into the byte buffer.
     *
     * @param value value to be put into the byte buffer as CARD8
     * @throws BufferOverflowException
     * @throws IllegalStateException
     */
    public void putCARD8(int value) throws BufferOverflowException, IllegalStateException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }
        putCARD8Impl(value);
    }

    /**
     * Stores an unsigned short into the byte buffer.
     *
     * @param value value to be put into the byte buffer as CARD16
     * @throws BufferOverflowException
     * @throws IllegalStateException
     */
    public void putCARD16(int value) throws BufferOverflowException, IllegalStateException {
        if(state != State.BODY) {
            throw new IllegalStateException();
        }
        putCARD16Impl(value);
    }

    /**
     * Stores an unsigned integer into the byte buffer.
     *
     * @param value value to be put into the byte buffer as CARD32
     * @throws BufferOverflowException
     * @throws IllegalStateException
     */
    public void putCARD32(long value) throws BufferOverflowException, IllegalStateException {
        if(state != State.BODY) {
            throw new IllegalStateException();
        }
        // The cast keeps the low 32 bits, so values up to 4294967295 read back unchanged through
        // getCARD32.
        buffer.putInt((int) value);
    }

    /**
     * Writes an array of bytes to the buffer.
     *
     * @param array the byte[] to be put into the byte buffer
     */
    public void putARRAY8(byte[] array) {
        if(state != State.BODY) {
            throw new IllegalStateException();
        }

        // Store the length of the array.
        putCARD16(array.length);

        // Same layout that getARRAY8 reads: a CARD16 length, then the raw bytes.
        for (byte c: array) {
            buffer.put(c);
        }
    }

    /**
     * Writes a short array to the buffer
     * @param array short array to be put into the byte buffer
     */
    public void putARRAY16(short[] array) {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }

        // Store the length of the array
        putCARD8Impl(array.length);

        // The count prefix is one byte, matching getARRAY16.
        for (short c : array) {
            buffer.putShort(c);
        }
    }

    /**
     * Stores an ASCII string to the byte buffer.  The length is stored
     * first followed by the individual characters.
     *
     * @param s string to be written
     * @throws BufferOverflowException
     * @throws IllegalStateException
     */
    public void putString(String s) throws BufferOverflowException, IllegalStateException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }

        // The prefix counts chars, and each char is written as its low 8 bits, so the prefix
        // equals the number of bytes written.
        int length = s.length();

        // Store the length of the string
        putCARD16(length);

        // Store the actual ascii characters of the string
        for (int i = 0; i < length; i++) {
            putCARD8Impl(s.charAt(i));
        }
    }

    /**
     * Stores an array of ASCII strings to the byte buffer
     *
     * @param strings an array of ASCII strings
     * @throws BufferOverflowException if the data exceeds the buffer size
     * @throws IllegalStateException
     */
    public void putArrayOfStrings(List<String> strings) throws BufferOverflowException, IllegalStateException {
        if (state != State.BODY) {
            throw new IllegalStateException();
        }

        // Store the number of strings in the array
        putCARD8Impl(strings.size());

        // Store the array of strings
        for (String s : strings) {
            putString(s);
        }
    }

    /**
     * Write all of the connection information to the buffer.  This
     * includes the individual connection types written first as an array of CARD16
     * followed by the individual connections themselves.
     *
     * @param connections connection information
     */
    public void putConnectionArray(List<XDMCPConnection> connections) {
        // First write the list of connection types
        putCARD8Impl(connections.size());

        // Same layout that getConnectionArray reads: both counts equal the list size, all types
        // first, then all addresses.
        for (XDMCPConnection connection : connections) {
            putCARD16(connection.getType());
        }

        // Followed by the list of connection addresses
        putCARD8Impl(connections.size());

        for (XDMCPConnection connection : connections) {
            putARRAY8(connection.getAddress());
        }
    }

    /**
     * Will finish writing the buffer.
     *
     * @throws IllegalStateException
     */
    public void done() throws IllegalStateException {
        // Allowed only from BODY, so a message with only a header still passes but a second call
        // throws.
        if (state != State.BODY) {
            throw new IllegalStateException();
        }

        // After writing the entire message, now go back
        // through and store the entire length
        int endPosition = buffer.position();
        // Move to the length field and write in the number of bytes
        // written after the 6 byte header
        buffer.position(4);
        // Assumes the message began at position 0, e.g. an end position of 20 stores a length of
        // 14.
        putCARD16Impl(endPosition - 6);
        // Restore the position
        buffer.position(endPosition);
        state = State.DONE;
        // flip sets the limit to the end and the position to 0, so the buffer can be sent
        // directly.
        buffer.flip();
    }

    /**
     * Writes the low 8 bits and has no state check; used for counts.
     */
    public void putCARD8Impl(int value) throws BufferOverflowException{
        buffer.put((byte) value);
    }

    private void putCARD16Impl(int value) throws BufferOverflowException {
        buffer.putShort((short)value);
    }
}
