package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.error.XErrorVector;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractResponseReader {

    /**
     * Upper bound in 4-byte words for reply and generic-event lengths. It also keeps 24 + length *
     * 4 well within int range.
     */
    protected static final int MAX_REPLY_LENGTH = 8_388_607;

    @SuppressWarnings("WeakerAccess")
    protected final XReplyVector replyVector;
    @SuppressWarnings("WeakerAccess")
    protected final XErrorVector errorVector;
    @SuppressWarnings("WeakerAccess")
    protected final XEventVector eventVector;
    protected final Logger logger;

    private final int serverIndex;

    private int success;
    private int majorVersion;
    private int minorVersion;
    private int replyLength;
    private byte replyDetail;
    private long replySequenceNumber;

    /**
     * Holds the number of body bytes following the header of the current connection setup or
     * normal reply.
     */
    private int replyBodyBytes; // whether connection setup or normal reply

    private static final int errorSize = 32;
    /**
     * The response code byte has already been read by the caller, so 31 of the 32 bytes remain.
     */
    private static final int errorBodyBytes = errorSize - 1;

    private static final int eventSize = 32;
    private static final int eventBodyBytes = eventSize - 1;

    public AbstractResponseReader(int index, Logger logger) {
        this(index, XReplyVector.getDefault(), XErrorVector.getDefault(), XEventVector.getDefault(), logger);
    }

    public AbstractResponseReader(int index, XReplyVector replyVector, XErrorVector errorVector, XEventVector eventVector, Logger logger) {
        this.serverIndex = index;
        this.logger = logger;
        this.replyVector = replyVector;
        this.errorVector = errorVector;
        this.eventVector = eventVector;
    }

    protected int getServerIndex() {
        return serverIndex;
    }

    public XReplyVector getReplyVector() {
        return replyVector;
    }

    protected int getReplyLength() {
        return replyLength;
    }

    protected byte getReplyDetail() {
        return replyDetail;
    }

    protected long getReplySequenceNumber() {
        return replySequenceNumber;
    }

    /**
     * Reads the 8-byte setup reply header and returns the additional length in words, or -1 if it
     * is not buffered yet.
     */
    protected final int readConnectionSetupReplyHeader(InputBuffer<XByteBuffer> inBuf) {
        final XByteBuffer buffer = inBuf.need(8);
        if (buffer == null)
            return -1; // not enough data available yet

        success = buffer.getCARD8();
        replyDetail = buffer.getBYTE();
        majorVersion = buffer.getCARD16();
        minorVersion = buffer.getCARD16();
        replyLength = buffer.getCARD16();
        replyBodyBytes = replyLength << 2;

        return replyLength;
    }

    protected final ConnectionSetupReplyEnvelope readConnectionSetupReplyBody(int clientIndex, InputBuffer<XByteBuffer> inBuf) throws InvalidProtocolException {
        XByteBuffer buffer = inBuf.need(replyBodyBytes);
        if (buffer == null)
            return null; // not enough data available yet

        ConnectionSetupReplyEnvelope env = null;
        int position = buffer.position();
        int limit = buffer.limit();
        try {
            buffer.limit(position + replyBodyBytes);
            try {
                env = ConnectionSetupReplyEnvelope.readBody(serverIndex, clientIndex, success, replyDetail,
                        majorVersion, minorVersion, false, buffer);
            } catch (BufferUnderflowException e) {
                throw new InvalidProtocolException(true, "The length (" + replyBodyBytes + " bytes) is " +
                        "insufficient for the connection setup reply", e);
            }
            if (buffer.remaining() > 0) {
                throw new InvalidProtocolException(true, "The length (" + replyLength + " quads) is " +
                        "excessive for the connection setup reply");
            }
        } catch (InvalidProtocolException e) {
            // Position buffer on expected next unread byte (e.g. next reply or event)
            buffer.position(position + replyBodyBytes);
            if (env != null)
                env.release(); // throw this one away
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }

        return env;
    }

    /**
     * The caller has already consumed the reply code byte. The 7 bytes here are the detail, a
     * 16-bit sequence number and a 32-bit length.
     */
    protected final int readReplyHeader(InputBuffer<XByteBuffer> inBuf) throws InvalidProtocolException {
        XByteBuffer buffer = inBuf.need(7);
        if (buffer == null)
            return -1; // not enough data available yet

        replyDetail = buffer.getBYTE();
        replySequenceNumber = readSequenceNumber(buffer);
        replyLength = buffer.getCARD32asInt();
        // A CARD32 above Integer.MAX_VALUE reads as negative, and the mask prints it unsigned.
        if (replyLength < 0 || replyLength > MAX_REPLY_LENGTH)
            throw new InvalidProtocolException(true, "Reply length (" + (replyLength & 0xffffffffL) + ") too large");

        // A reply is at least 32 bytes, and 24 of those follow the 8-byte header. For example,
        // length 2 gives 24 + 8 = 32 body bytes.
        replyBodyBytes = 24 + (replyLength << 2);
        return replyLength;
    }

    /**
     * Must follow readReplyHeader, whose detail, sequence number and length it uses. Returns null
     * if the body is not fully buffered.
     */
    protected final XResponseEnvelope readReplyBody(int clientIndex, OpCode major, Enum<?> minor, InputBuffer<XByteBuffer> inBuf) throws InvalidProtocolException {
        XByteBuffer buffer = inBuf.need(replyBodyBytes);
        if (buffer == null)
            return null; // not enough data available yet

        XResponseEnvelope env = null;
        int position = buffer.position();
        int limit = buffer.limit();
        try {
            buffer.limit(position + replyBodyBytes);
            int minorCode = minor == null ? 0 : minor.ordinal();
            // first, get the correct *reply* factory, or complain.
            IReplyFactory factory = replyVector.getFactory(major, minor);
            if (factory == null) {
                String s = CodeDescription.getOpCode(major.ordinal(), minorCode);
                throw new InvalidProtocolException(true, "Unrecognized reply: " + s);
            }

            // Now that we have the correct factory, read just the right number of bytes into a ByteBuffer limited to expected body size
            try {
                env = factory.readBody(serverIndex, clientIndex, replyDetail, replySequenceNumber, replyLength, buffer);
            } catch (BufferUnderflowException e) {
                String s = CodeDescription.getOpCode(major.ordinal(), minorCode, factory.getMajorOpCode(), factory.getMinorOpCode());
                throw new InvalidProtocolException(true, "The length specified in the reply header (" + replyLength + " quads) is " +
                        "insufficient for this reply: " + s, e);
            }
            if (buffer.remaining() > 0) {
                String s = CodeDescription.getOpCode(major.ordinal(), minorCode, factory.getMajorOpCode(), factory.getMinorOpCode());
                throw new InvalidProtocolException(true, "The length specified in the reply header (" + replyLength + " quads) is " +
                        "excessive for this reply:" + s);
            }
        } catch (InvalidProtocolException e) {
            // Position buffer on expected next unread byte (e.g. next reply or event)
            buffer.position(position + replyBodyBytes);
            if (env != null)
                env.release(); // throw this one away
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }
        return env;
    }

    /**
     * Note that errors are a fixed length of 32 bytes.  If the factory for a particular error code reads fewer or more
     * bytes than that, the error is invalid.
     */
    protected final XResponseEnvelope readErrorBody(int clientIndex, InputBuffer<XByteBuffer> inBuf) throws InvalidProtocolException {
        XByteBuffer buffer = inBuf.need(errorBodyBytes);
        if (buffer == null)
            return null; // not enough data available yet

        XResponseEnvelope env = null;
        int position = buffer.position();
        int limit = buffer.limit();
        try {
            buffer.limit(position + errorBodyBytes);
            // The code and sequence number are read here, so the factory parses only the remaining
            // bytes of the 31.
            int code = buffer.getCARD8();
            long seq = readSequenceNumber(buffer);
            // Now get the enum
            ErrorCode ecode = errorVector.getErrorCodeForProtocol(code);
            assert(ecode != null);
            // first, get the correct *error* factory, or complain.
            IErrorFactory factory = errorVector.getFactory(ecode);
            if (factory == null) {
                String s = CodeDescription.getErrorCode(code, ecode);
                throw new InvalidProtocolException(true, "Unrecognized error: " + s);
            }

            // Now that we have the correct factory, read just the right number of bytes into a ByteBuffer limited to expected body size
            try {
                env = factory.readBody(errorVector.getExtensionMap(), serverIndex, clientIndex, ecode.ordinal(), seq, buffer);
            } catch (BufferUnderflowException e) {
                String s = CodeDescription.getErrorCode(code, ecode);
                throw new InvalidProtocolException(true, "Error was greater than 32 bytes: " + s, e);
            }

            if (buffer.remaining() > 0) {                
                String s = CodeDescription.getErrorCode(code, ecode);
                throw new InvalidProtocolException(true, "Error was less than 32 bytes: " + s);
            }
        } catch (InvalidProtocolException e) {
            // Position buffer on expected next unread byte (e.g. next reply or event)
            buffer.position(position + errorBodyBytes);
            if (env != null)
                env.release(); // throw this one away
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }
        return env;
    }


    /**
     * Note that events are a fixed length of 32 bytes.  If the factory for a particular event code reads fewer or more
     * bytes than that, the event is invalid.
     *
     * If an exception is thrown, the I/O channel is in an undetermined or unknown state, and it would seem prudent to shutdown ASAP.
     */
    @Nullable
    protected XResponseEnvelope readEventBody(int clientIndex, int responseCode, InputBuffer<XByteBuffer> inBuf) throws InvalidProtocolException {
        XByteBuffer buffer = inBuf.need(eventBodyBytes);
        if (buffer == null)
            return null; // not enough data available yet

        XResponseEnvelope env = null;
        int position = buffer.position();
        int limit = buffer.limit();
        try {
            buffer.limit(position + eventBodyBytes);
            // Bit 7 marks an event delivered through SendEvent; the low 7 bits hold the event
            // code.
            int baseEventCode = responseCode & 0x7F;
            // If not base event, that is up to the event factory to figure that all out -- use only the first 7 bits as initial indication
            // first, get the correct *event* factory, or complain.
            IEventFactory factory = eventVector.getFactory(baseEventCode, 0, 0);
            if (factory == null) {
                String s = CodeDescription.getEventCode(baseEventCode);
                throw new InvalidProtocolException(true, "Unrecognized event: " + s);
            }

            // Some events don't have a sequence number, special handling required
            byte detail = 0;
            long seq = 0;
            // For events without a sequence number, the factory reads those bytes itself as part
            // of the body.
            if (factory.hasSequenceNumber()) {
                detail = buffer.getBYTE();
                seq = readSequenceNumber(buffer);
            }

            boolean sendEvent = (responseCode & 128) != 0;

            // Now that we have the correct factory, read just the right number of bytes into a ByteBuffer limited to expected body size
            try {
                env = factory.readBody(serverIndex, clientIndex, sendEvent, detail, seq, buffer);
            } catch (BufferUnderflowException e) {
                String s = CodeDescription.getEventCode(baseEventCode, factory.getEventCode());
                throw new InvalidProtocolException(true, "The size (32 bytes) is " +
                        "insufficient for this event: " + s, e);
            }

            if (buffer.remaining() > 0) {
                String s = CodeDescription.getEventCode(baseEventCode, factory.getEventCode());
                throw new InvalidProtocolException(true, "The size (32 bytes) is " +
                        "excessive for this event: " + s);
            }
        } catch (InvalidProtocolException e) {
            // Position buffer on expected next unread byte (e.g. next reply or event)
            buffer.position(position + eventBodyBytes);
            if (env != null)
                env.release(); // throw this one away
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }
        return env;
    }

    /**
     * A wrapper generic event of length 32 + 4 * addlLength  If an exception is thrown, the I/O channel is in an undetermined or
     * unknown state, and it would seem prudent to shutdown ASAP.
     */
    @Nullable
    protected XResponseEnvelope readGenericEventBody(int clientIndex, int responseCode, InputBuffer<XByteBuffer> inBuf) throws InvalidProtocolException {
        // Need enough bytes first to compute the correct number of bytes further
        XByteBuffer buffer = inBuf.need(9);
        if (buffer == null)
            return null; // not enough data available yet

        // Gather an idea of the total number of bytes to wait for
        int addlLength = buffer.getCARD32asInt(buffer.position() + 3);
        if (addlLength < 0 || addlLength > MAX_REPLY_LENGTH)
            throw new InvalidProtocolException(true, "Generic event length (" + (addlLength & 0xffffffffL) + ") too large");
        // For example, addlLength 2 gives 31 + 8 = 39 body bytes, so the event is 40 bytes in
        // total.
        int thisEventBodyBytes = eventBodyBytes + 4 * addlLength;

        buffer = inBuf.need(thisEventBodyBytes);
        if (buffer == null)
            return null; // not enough data available yet

        XResponseEnvelope env = null;
        int position = buffer.position();
        int limit = buffer.limit();
        try {
            buffer.limit(position + thisEventBodyBytes);

            int extCode = responseCode & 0x7F;
            // The extension byte and the 16-bit event type at offset 7 are peeked without moving
            // the position, so the factory still sees the whole body.
            int extension = buffer.getCARD8(buffer.position());
            int event = buffer.getCARD16(buffer.position() + 7);

            // first, get the correct *event* factory based on extension and wrapped event code
            IEventFactory factory = eventVector.getFactory(extCode, extension, event);
            if (factory == null) {
                String s = CodeDescription.getEventCode(extCode);
                throw new InvalidProtocolException(true, "Unrecognized generic event: " + s);
            }
            byte detail = buffer.getBYTE();
            long seq = readSequenceNumber(buffer);

            boolean sendEvent = (responseCode & 128) != 0;

            // Now that we have the correct factory, read just the right number of bytes into a ByteBuffer limited to expected body size
            try {
                env = factory.readBody(serverIndex, clientIndex, sendEvent, detail, seq, buffer);
            } catch (BufferUnderflowException e) {
                String s = CodeDescription.getEventCode(extCode, factory.getEventCode());
                throw new InvalidProtocolException(true, "The size (" + thisEventBodyBytes + " bytes) is " +
                        "insufficient for this event: " + s, e);
            }

            if (buffer.remaining() > 0) {
                String s = CodeDescription.getEventCode(extCode, factory.getEventCode());
                throw new InvalidProtocolException(true, "The size (" + thisEventBodyBytes + " bytes) is " +
                        "excessive for this event: " + s);
            }
        } catch (InvalidProtocolException e) {
            // Position buffer on expected next unread byte (e.g. next reply or event)
            buffer.position(position + thisEventBodyBytes);
            if (env != null)
                env.release(); // throw this one away
            throw e;
        } finally {
            buffer.limit(limit); // reset original limit
        }
        return env;
    }

    /**
     * Read sequence number from buffer.  This is a separate method so that subclasses can
     * read the sequence number differently.
     */
    protected long readSequenceNumber(XByteBuffer buffer) {
        return buffer.getCARD16();
    }
}
