/*
 * Decodes a recorded trace stream into packet headers and packet objects, one packet at a time.
 * The read method runs a small state machine that switches between reading a header and reading
 * the body that header announces. The packet at position 0 is read as a timestamp packet, and its
 * trace version is kept for decoding later bodies. Each body reader asks the input for a fixed
 * prefix and peeks its length fields by absolute offset without moving the position. It then asks
 * for the whole packet and reads it in order, returning null while bytes are short so the same
 * step can be retried. Requests, replies, events and errors are linked through the caller's
 * SequenceToRequestMap, which records requests per client and sequence number and is pruned as
 * answers arrive.
 */
package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.AtomPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobPacketType;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobStartTimePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobTimeZonePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BlobWMInfoPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.CloseConnectionPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ConnectionSetupReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ConnectionSetupRequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EndRequestEventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EndRequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EnvironmentValuePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ErrorPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.EventPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RegistryNameValuePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RegistryPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ReplyPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.ServerResetPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.TimestampPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.PacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.TimestampPacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidError;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidEvent;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidReply;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidRequest;
import com.meldavex.rx.replay.oldprotocol.PseudoRequestTraceVersion;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.request.IGLXRenderRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBYTE_ORDER;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_BASICS;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.trace.EnvironmentValueType;
import com.meldavex.rx.xserver.trace.TraceBuildProperties;
import com.meldavex.rx.xserver.trace.TraceCurrentSettings;
import com.meldavex.rx.xserver.trace.TraceDefaultSettings;
import com.meldavex.rx.xserver.trace.TraceEncodedNameValuePair;
import com.meldavex.rx.xserver.trace.TraceMonitorsDescription;
import com.meldavex.rx.xserver.trace.TraceNameValuePair;
import com.meldavex.rx.xserver.trace.TraceNameValueType;
import com.meldavex.rx.xserver.trace.TracePacketType;
import com.meldavex.rx.xserver.trace.TraceVersion;

import java.io.IOException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps state between calls: the state-machine step, the last header read and the trace version.
 * All calls for one stream must therefore go through the same instance, in stream order, and reuse
 * the same SequenceToRequestMap.
 */
public class TracePacketReader {

    private static final Logger logger = LogManager.getLogger();
    /**
     * Supplies the 64-bit flag and the request, reply, event and error factories, along with atom
     * lookups and the extension map used to decode bodies.
     */
    private final ITraceFileMetadata opener;
    /**
     * PACKET_HEADER means a header comes next. PACKET_BODY means the body of the header just read
     * comes next. TIMESTAMP_PACKET_BODY is used only after the header read at position 0.
     */
    private enum State { PACKET_HEADER, PACKET_BODY, TIMESTAMP_PACKET_BODY }
    private State state = State.PACKET_HEADER;
    private boolean isRX64BitTrace;
    /**
     * Ordinary header size: client index byte, type byte and a 32-bit timestamp make 6 bytes.
     * 64-bit traces add 2 padding bytes after the type, making 8.
     */
    private int packetHeaderLength;
    /**
     * Last header read; it is set in the PACKET_HEADER step and used by every body reader through
     * getCurrentHeader.
     */
    private @Nullable PacketHeader header;
    /**
     * Null until the timestamp body has been read; environment-value decoding and the timestamp
     * packet both take it.
     */
    private @Nullable TraceVersion traceVersion;

    public TracePacketReader(ITraceFileMetadata opener) {
        this.opener = opener;
        // Sets packetHeaderLength before any ordinary header is read; callers can run
        // updateRX64BitTrace again later to pick up the metadata's current flag.
        updateRX64BitTrace();
    }

    /** Returns the current header.  Only valid once a header has been read.
     */
    private @NotNull PacketHeader getCurrentHeader() {
        // This is an assertion only, so with assertions disabled a null header passes straight
        // through.
        assert (header != null);
        return header;
    }

    /** Refreshes the 64-bit trace flag and the packet header length from the trace metadata.
     */
    public void updateRX64BitTrace() {
        isRX64BitTrace = opener.isRX64BitTrace();
        // The value must match the layout readPacketHeader consumes, and it is also added into the
        // connection-setup reply size.
        packetHeaderLength = (isRX64BitTrace) ? 8 : 6;
    }

    /** Gives a complete packet-header, or null if not enough bytes are available yet.
     */
    public @Nullable PacketHeader readNextHeader(InputBuffer<XByteBuffer> input, long position, SequenceToRequestMap requestMap)
            throws IOException
    {
        return read(PacketHeader.class, input, position, requestMap);
    }

    /**
     * Gives the next complete packet, reading its header first when the state machine is at a
     * header. Null means the input ran short; the state is kept so a later call resumes at the
     * same step.
     */
    public @Nullable BasePacket readNextPacket (InputBuffer<XByteBuffer> input, long position, SequenceToRequestMap requestMap)
            throws IOException
    {
        return read(BasePacket.class, input, position, requestMap);
    }

    /** Advances the header/body state machine until an object of the requested type is available, or returns
     *  null when more input is needed.
     */
    private <Type> @Nullable Type read (Class<Type> type, InputBuffer<XByteBuffer> input, long position, SequenceToRequestMap requestMap)
            throws IOException
    {
        // The loop lets one call read a header and go straight on to its body when a packet is
        // wanted; it leaves only by returning or throwing.
        while (true) {
            switch (state) {
                case PACKET_HEADER: {
                    // The very first packet (at position 0) is always a TimestampPacket.
                    if (position == 0) {
                        header = readTimestampPacketHeader(input, position);
                        if (header != null) {
                            state = State.TIMESTAMP_PACKET_BODY;
                            // When only the header is wanted, stop here; the state already points
                            // at the body, so the next readNextPacket call continues from it.
                            if (type == PacketHeader.class) {
                                return (Type)header;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        // The position passed in is stored in the header as its byte offset; atom
                        // lookups for client-message events later use it.
                        header = readPacketHeader(input, position);
                        if (header != null) {
                            state = State.PACKET_BODY;
                            if (type == PacketHeader.class) {
                                return (Type)header;
                            }
                        } else {
                            // The header field now holds null and the state stays PACKET_HEADER,
                            // so the same header is attempted again next call.
                            return null;
                        }
                    }
                    // The next loop pass reads the body in the newly set state.
                    break;
                }
                case PACKET_BODY: {
                    // On null the state stays PACKET_BODY, so a later call retries this body
                    // against the same header.
                    BasePacket packet = readPacketBody(input, requestMap);
                    if (packet != null) {
                        state = State.PACKET_HEADER;
                        // If a header was requested instead, this packet is dropped and the loop
                        // goes on to read the next header.
                        if (type == BasePacket.class) {
                            return (Type)packet;
                        }
                    } else {
                        return null;
                    }
                    break;
                }
                case TIMESTAMP_PACKET_BODY: {
                    // Reads no input, because the whole timestamp packet was consumed together
                    // with its header.
                    TimestampPacket timestampPacket = readTimestampPacket();
                    if (timestampPacket != null) {
                        state = State.PACKET_HEADER;
                        if (type == BasePacket.class) {
                            return (Type)timestampPacket;
                        }
                    } else {
                        return null;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Timestamp strings in version 8 and later must be exactly one less than this, 25 bytes.
     */
    private static final int CTIME_CHARS = 26;

    private @Nullable TimestampPacketHeader readTimestampPacketHeader(InputBuffer<XByteBuffer> input, long position)
            throws IOException
    {
        // Read enough for the main packet header, and the fixed-size part of the timestamp header.
        XByteBuffer buffer = input.need(6);
        if (buffer == null) {
            return null;
        }
        // The type is peeked at offset 1 without consuming, so the sequential reads below still
        // start at the packet's first byte.
        int rawType = buffer.getCARD8(buffer.position() + 1);
        final TracePacketType type = Enumerations.verifyEnum(TracePacketType.class, rawType);
        // An unrecognised raw type gives null from verifyEnum, which also fails this check, so
        // anything but a timestamp at position 0 stops reading.
        if (type != TracePacketType.TimeStamp) {
            throw new IOException("Unexpected packet type: " + type);
        }
        final int rawTraceVersion = buffer.getCARD8(buffer.position() + 3);
        final int needed;
        // Versions below 8 hold a 4-byte tick count after the 4 fixed bytes, 8 bytes in all. Later
        // versions hold a 16-bit length and that many characters; for a 25-character string that
        // is 6 + 25 = 31 bytes.
        if (rawTraceVersion < 8) {
            needed = 8;
        } else {
            final int timeLen = buffer.getCARD16(buffer.position() + 4);
            needed = 6 + timeLen;
        }
        buffer = input.need(needed);
        if (buffer == null) {
            return null;
        }

        // The whole packet is present now, so the reads start again from the first byte and pass
        // over the fields already peeked.
        int clientIndex = buffer.getCARD8();
        buffer.getCARD8();   // type, again
        buffer.getCARD8();   // unused
        buffer.getCARD8();   // version, again

        final long curTimeTicks;
        final String timeString;
        if (rawTraceVersion < 8) {
            curTimeTicks = buffer.getCARD32();
            timeString = "";
        } else {
            final int timeLen = buffer.getCARD16();
            timeString = buffer.getSTRING8(timeLen, false);
            // The string is read before the length check so the exception message can include it.
            if (timeLen != (CTIME_CHARS - 1)) {
                throw new IllegalArgumentException("Timestamp packet has a time string of the wrong length (" +
                        timeLen + "): " + timeString);
            }
            // Version 8 and later traces carry no tick count, so it is set to 0 and the text is
            // kept instead.
            curTimeTicks = 0;
        }

        return new TimestampPacketHeader(position, clientIndex, curTimeTicks, rawTraceVersion, timeString);
    }

    private @Nullable TimestampPacket readTimestampPacket()
            throws IOException
    {
        assert (header != null);
        // The raw version was saved in the header because the header and this body are read in
        // separate state-machine steps.
        final int rawTraceVersion = ((TimestampPacketHeader)header).rawTraceVersion;
        traceVersion = Enumerations.verifyEnum(TraceVersion.class, rawTraceVersion);
        if (traceVersion == null)
            throw new IOException("Raw trace version is invalid: " + rawTraceVersion);
        // Relies on the declaration order of TraceVersion: any constant declared before
        // VERSION_6_1 is rejected.
        if (traceVersion.ordinal() < TraceVersion.VERSION_6_1.ordinal())
            throw new IOException("Trace version is not supported: " + traceVersion);

        return new TimestampPacket(header, traceVersion);
    }

    private @Nullable PacketHeader readPacketHeader(InputBuffer<XByteBuffer> input, long position)
            throws IOException
    {
        // Ordinary headers have no length field, so a single need call for the fixed size is
        // enough.
        XByteBuffer buffer = input.need(packetHeaderLength);
        if (buffer == null)
            return null;

        int clientIndex = buffer.getCARD8();
        int rawType = buffer.getCARD8();
        if (isRX64BitTrace) {
            buffer.getCARD16(); // Unused padding
        }

        // An unknown type stops reading, since without it the body's layout and size cannot be
        // found.
        final TracePacketType type = Enumerations.verifyEnum(TracePacketType.class, rawType);
        if (type == null) {
            throw new IOException("Invalid packet type: " + rawType);
        }
        // Unsigned 32-bit value held in a long, so ticks above Integer.MAX_VALUE stay positive.
        long timestamp = buffer.getCARD32();

        return new PacketHeader(position, clientIndex, timestamp, type);
    }

    private @Nullable BasePacket readPacketBody(InputBuffer<XByteBuffer> input, SequenceToRequestMap requestMap)
            throws IOException
    {
        final PacketHeader currentHeader = getCurrentHeader();
        // Each reader returns null when its body is not fully buffered; the header and state stay
        // unchanged, so the same reader runs again on retry.
        switch (currentHeader.getType()) {
            case EnvValuePacket:
                return readEnvironmentValuePacket(input);
            case RegistryPacket:
                return readRegistryPacket(input);
            case RegistryNameValue:
                return readRegistryNameValuePacket(input);
            case OpaqueBlob:
                return readBlobPacket(input);
            case AtomPacket:
                return readAtomPacket(input);
            case ConnClientPacket:
                return readConnectionSetupRequestPacket(input, requestMap);
            case ConnSetupPrefixPacket:
                return readConnectionSetupReplyPacket(input, true, requestMap);
            case ConnectionInfoPacket:
                return readConnectionSetupReplyPacket(input, false, requestMap);
            case CloseConnectionPacket:
                // Close-connection and server-reset packets carry no body bytes.
                return new CloseConnectionPacket(currentHeader);
            case RequestPacket:
            // GLX variants share the core readers, which check the header type themselves where
            // the layout differs.
            case GLXRequest:
                return readRequestPacket(input, requestMap);
            case EndRequestPacket:
            case GLXEndRequest:
                // No body bytes; the packet refers to the client's most recently registered
                // request.
                return readEndRequestPacket(requestMap);
            case ReplyPacket:
            case GLXReply:
                return readReplyPacket(input, requestMap);
            case EventPacket: {
                // The first body byte is peeked only. Its low 7 bits give the code, and the top
                // bit is the sent-event flag. A code equal to EventCode.Error's ordinal marks an
                // error recorded as an event packet.
                XByteBuffer buffer = input.need(1);
                if (buffer == null) {
                    return null;
                }
                int typeCode = buffer.getCARD8(buffer.position()) & 0x7F;
                if (typeCode == EventCode.Error.ordinal()) {
                    return readErrorPacket(input, requestMap);
                } else {
                    return readEventPacket(input, requestMap);
                }
            }
            case ServerReset:
                return new ServerResetPacket(currentHeader);
            case Data:
                return readDataNameValuePacket(input);
            case First:
                throw new IOException(packetHeaderError("Unsupported packet type"));
            default:
                throw new IOException(packetHeaderError("Unknown packet type"));
        }
    }

    private @Nullable EnvironmentValuePacket readEnvironmentValuePacket(InputBuffer<XByteBuffer> input) {
        // The value length is peeked at offset 2. The sequential reads then take the 16-bit type
        // at offset 0 and pass over offset 2 before the string. A 10-byte value needs 14 bytes.
        XByteBuffer buffer = input.need(4);
        if (buffer == null) return null;
        int len = buffer.getCARD16(buffer.position() + 2);

        buffer = input.need(4 + len);
        if (buffer == null) return null;
        int rawEnvironmentValueType = buffer.getCARD16();
        // Decoding the type depends on traceVersion, so this needs the timestamp packet to have
        // been read first.
        EnvironmentValueType environmentValueType = EnvironmentValueType.getEnvironmentValueType(rawEnvironmentValueType, traceVersion);
        buffer.getCARD16(); // padding
        String value = buffer.getSTRING8(len, false);

        return new EnvironmentValuePacket(header, traceVersion, rawEnvironmentValueType, len, environmentValueType, value);
    }

    private @Nullable RegistryPacket readRegistryPacket(InputBuffer<XByteBuffer> input) throws IOException {
        // Layout: 32-bit registry type, 16-bit value type, 16-bit value length at offset 6, then
        // the raw value. A 12-byte value needs 20 bytes.
        XByteBuffer buffer = input.need(8);
        if (buffer == null) return null;
        int position = buffer.position();
        int valueLen = buffer.getCARD16(position + 6);

        buffer = input.need(8 + valueLen);
        if (buffer == null) return null;

        int rawRegistryType = buffer.getINT32();
        int rawValueType = buffer.getCARD16();
        // An unknown value type stops reading rather than producing a packet with no type.
        TraceNameValueType valueType = Enumerations.verifyEnum(TraceNameValueType.class, rawValueType);
        if (valueType == null) {
            throw new IOException("Invalid value type: " + rawValueType);
        }
        // Passes over the 16 bits at offset 6 that held valueLen, already peeked.
        buffer.skipPAD16(); // skip padding
        byte[] value = new byte[valueLen];
        buffer.get(value, 0, valueLen);
        return new RegistryPacket(header, rawRegistryType, rawValueType, valueType, valueLen, value);
    }

    private @Nullable RegistryNameValuePacket readDataNameValuePacket(InputBuffer<XByteBuffer> input)
            throws IOException
    {
        // Fixed prefix: 16-bit type, 16-bit name length at 2, 16-bit encoding-name length at 4 and
        // a signed 32-bit data length at 6.
        int dataPacketSizeBytes = 10;
        XByteBuffer buffer = input.need(dataPacketSizeBytes);
        if (buffer == null) return null;

        int position = buffer.position();
        int nameLen = buffer.getCARD16(position + 2);
        int encodingNameLen = buffer.getCARD16(position + 4);
        // The data length is read as a signed int, so a value with the top bit set is negative and
        // checkedLength rejects it.
        int multiLen = checkedLength(buffer.getInt(position + 6));

        // The sum is taken in long so the three lengths cannot overflow before the check. Name 19,
        // encoding 5 and data 100 give 10 + 19 + 5 + 100 = 134 bytes.
        int packetSize = checkedLength((long) dataPacketSizeBytes + nameLen + encodingNameLen + multiLen);
        buffer = input.need(packetSize);
        if (buffer == null) return null;

        int rawNameValueType = buffer.getCARD16(); // nameValueType
        buffer.getCARD16(); // skip
        buffer.getCARD16(); // skip
        // These three skips pass over the length fields peeked above, leaving the position at the
        // name.
        buffer.getInt(); // skip

        TraceNameValueType nameValueType = getNameValueTypeEnum(rawNameValueType);

        String name = buffer.getSTRING8(nameLen, false);

        String encodingStr = buffer.getSTRING8(encodingNameLen, false);

        byte[] multiData = new byte[multiLen];
        buffer.get(multiData);
        // The bytes are decoded with the recorded encoding name. String(byte[], String) throws
        // UnsupportedEncodingException, an IOException, when that name is not a known charset.
        String key = new String(multiData, encodingStr);

        TraceNameValuePair pair;
        // Three names get dedicated pair classes; any other name becomes a generic encoded pair
        // that keeps its type and encoding.
        switch (name) {
            case "DefaultSettings.rxd":
                pair = new TraceDefaultSettings(key, encodingStr);
                break;
            case "CurrentSettings.rxd":
                pair = new TraceCurrentSettings(key, encodingStr);
                break;
            case "MonitorsDescription":
                pair = new TraceMonitorsDescription(key, encodingStr);
                break;
            default:
                pair = new TraceEncodedNameValuePair(nameValueType, name, key, encodingStr);
        }

        // multiLen, the data's byte count, goes in the slot where the registry variant passes its
        // value length.
        return new RegistryNameValuePacket(header, rawNameValueType, nameValueType, multiLen, nameLen, pair);
    }

    private @Nullable RegistryNameValuePacket readRegistryNameValuePacket(InputBuffer<XByteBuffer> input)
            throws IOException
    {
        // Layout: 16-bit type, 16-bit value length at 2, 16-bit name length at 4, then the name
        // and then the value. A 15-byte name with a 40-byte value needs 61 bytes.
        XByteBuffer buffer = input.need(6);
        if (buffer == null) return null;

        int position = buffer.position();
        int valueLen = buffer.getCARD16(position + 2);
        int nameLen = buffer.getCARD16(position + 4);

        // Plain int arithmetic is enough here: two 16-bit lengths plus 6 stay well under
        // Integer.MAX_VALUE.
        int packetSize = 6 + nameLen + valueLen;
        buffer = input.need(packetSize);
        if (buffer == null) return null;

        int rawNameValueType = buffer.getCARD16(); // nameValueType
        buffer.getCARD16(); // skip
        buffer.getCARD16(); // skip

        TraceNameValueType nameValueType = getNameValueTypeEnum(rawNameValueType);

        String name = buffer.getSTRING8(nameLen, false);
        String key = buffer.getSTRING8(valueLen, false);

        TraceNameValuePair pair;
        // Two names get typed pairs that parse their value text; other names keep the raw text.
        switch (name) {
            case "BuildProperties":
                pair = new TraceBuildProperties(key);
                break;
            case "PseudoRequestsExtensionVersion":
                pair = new PseudoRequestTraceVersion(key);
                break;
            default:
                pair = new TraceNameValuePair(nameValueType, name, key);
        }

        return new RegistryNameValuePacket(header, rawNameValueType, nameValueType, valueLen, nameLen, pair);
    }

    /**
     * Throws instead of returning null for an unknown raw type, so callers get a non-null result.
     */
    private @Nullable TraceNameValueType getNameValueTypeEnum(int rawNameValueType) throws IOException {
        final TraceNameValueType nameValueType = Enumerations.verifyEnum(TraceNameValueType.class, rawNameValueType);
        if (nameValueType == null) {
            throw new IOException("Invalid name-value type: " + rawNameValueType);
        }
        return nameValueType;
    }

    private @Nullable BlobPacket readBlobPacket(InputBuffer<XByteBuffer> input)
    {
        // Layout: subtype byte, 7 bytes skipped that include a 32-bit data length at offset 4,
        // then the data. A 100-byte blob needs 108 bytes.
        XByteBuffer buffer = input.need(8);
        if (buffer == null) return null;
        // checkedLength rejects a negative result, and the total is then formed in long before
        // being checked again.
        int dataLen = checkedLength(buffer.getCARD32asInt(buffer.position() + 4));

        buffer = input.need(checkedLength(8L + dataLen));
        if (buffer == null) return null;
        PacketHeader currentHeader = getCurrentHeader();
        short subtype = buffer.getCARD8();
        buffer.skipPAD8(7);
        byte[] rawData = new byte[dataLen];
        buffer.get(rawData);

        // Subtypes outside BlobPacketType become plain blobs that keep the raw subtype number, so
        // unknown data still passes through.
        BlobPacketType eSubType = Enumerations.verifyEnum(BlobPacketType.class, subtype);
        BlobPacket result;
        if (eSubType == null) {
            result = new BlobPacket(currentHeader, subtype, dataLen, rawData);
        } else {
            switch (eSubType) {
                case WindowsMessageInfo:
                    result = new BlobWMInfoPacket(currentHeader, dataLen, rawData);
                    break;
                case StartTime:
                    result = new BlobStartTimePacket(currentHeader, dataLen, rawData);
                    break;
                case TimeZone:
                    result = new BlobTimeZonePacket(currentHeader, dataLen, rawData);
                    break;
                default:
                    result = new BlobPacket(currentHeader, subtype, dataLen, rawData);
                    break;
            }
        }
        return result;
    }

    private @Nullable AtomPacket readAtomPacket(InputBuffer<XByteBuffer> input) {
        // Layout: 32-bit atom number, 32-bit string length at offset 4, then the name. A
        // 7-character name needs 15 bytes.
        XByteBuffer buffer = input.need(8);
        if (buffer == null) return null;
        int position = buffer.position();
        final int stringLen = checkedLength(buffer.getCARD32asInt(position + 4));

        buffer = input.need(checkedLength(8L + stringLen));
        if (buffer == null) return null;

        final int atomNumber = buffer.getINT32();
        // This is the length field already peeked at offset 4.
        buffer.getINT32(); // padding
        String value = buffer.getSTRING8(stringLen, false);

        return new AtomPacket(header, atomNumber, value);
    }

    private @Nullable ConnectionSetupRequestPacket readConnectionSetupRequestPacket(InputBuffer<XByteBuffer> input,
                                                                                    SequenceToRequestMap requestMap)
    {
        // Layout: 4 leading bytes, byte-order byte, padding, 16-bit major and minor versions,
        // authorization name and data lengths at 10 and 12, 2 padding bytes, then the name and
        // data. Each of the name and data is followed by XByteBuffer.pad of its length.
        XByteBuffer buffer = input.need(16);
        if (buffer == null) return null;
        int position = buffer.position();
        final int authorizationNameLength = buffer.getCARD16(position + 10);
        final int authorizationDataLength = buffer.getCARD16(position + 12);
        int packetLength = 16 + authorizationNameLength + XByteBuffer.pad(authorizationNameLength)
                         + authorizationDataLength + XByteBuffer.pad(authorizationDataLength);

        buffer = input.need(packetLength);
        if (buffer == null) return null;
        PacketHeader currentHeader = getCurrentHeader();
        buffer.skipPAD8(4); // skip the leading 4 bytes
        final RawBYTE_ORDER byteOrder = new RawBYTE_ORDER(buffer.getBYTE());
        buffer.skipPAD8(); // skip padding
        final int majorVersion = buffer.getCARD16();
        final int minorVersion = buffer.getCARD16();
        buffer.skipPAD8(6); // authorizationNameLength and authorizationDataLength (already read), then 2 padding bytes

        final RawCONNECTION_BASICS connectionBasics = new RawCONNECTION_BASICS(majorVersion, minorVersion, authorizationNameLength, authorizationDataLength);
        final byte[] authorizationName = new byte[authorizationNameLength];
        // The name is read before the data, each into an array sized by its peeked length.
        buffer.getLISTofINT8(authorizationName, true);
        final byte[] authorizationData = new byte[authorizationDataLength];
        buffer.getLISTofINT8(authorizationData, true);

        final RawConnectionSetupRequest setupRequest =
                new RawConnectionSetupRequest(currentHeader.getClientIndex(), byteOrder,
                        connectionBasics, authorizationName, authorizationData);

        final ConnectionSetupRequestPacket packet = new ConnectionSetupRequestPacket(currentHeader, setupRequest);

        // Becomes the client's latest timing response, so the setup reply and the client's
        // sequence-1 request can find it through lookupLastTimingResponse.
        requestMap.registerTimingResponse(packet);

        return packet;
    }

    private @Nullable ConnectionSetupReplyPacket readConnectionSetupReplyPacket(InputBuffer<XByteBuffer> input,
                                                                                boolean ignoreErrorPad,
                                                                                SequenceToRequestMap requestMap)
    {
        // Two layouts. For a prefix packet the byte at offset 1 is a length in bytes. Otherwise
        // the 16-bit value at offset 6 counts 4-byte units. Both add 8 plus packetHeaderLength.
        XByteBuffer buffer = input.need(8);
        if (buffer == null) return null;

        final int packetLength;

        if (ignoreErrorPad) {
            final int length = buffer.getCARD8(buffer.position() + 1);
            packetLength = 8 + packetHeaderLength + length;
        } else {
            final int length = buffer.getCARD16(buffer.position() + 6);
            // With 6-byte headers, a length of 20 units gives 8 + 6 + 80 = 94 bytes; a prefix
            // packet with byte length 12 gives 8 + 6 + 12 = 26.
            packetLength = 8 + packetHeaderLength + (length << 2);
        }

        buffer = input.need(packetLength);
        if (buffer == null) return null;

        final PacketHeader currentHeader = getCurrentHeader();
        final int success = buffer.getCARD8();
        final int length = buffer.getCARD8();
        final int majorVersion = buffer.getCARD16();
        final int minorVersion = buffer.getCARD16();
        buffer.getCARD16(); // unused
        // Skips packetHeaderLength bytes between the 8-byte prefix and the body, matching that
        // term in the size above.
        buffer.skipPAD8(packetHeaderLength);

        // The reply envelope is decoded from the remaining bytes, passing which layout applies.
        ConnectionSetupReplyEnvelope envelope = ConnectionSetupReplyEnvelope.readBody(-1, currentHeader.getClientIndex(),
                success, length, majorVersion, minorVersion, ignoreErrorPad, buffer);
        // The reply is registered with the map before the packet is built.
        requestMap.registerConnectionSetupReply(envelope.getResponse().reply);

        final ConnectionSetupRequestPacket priorRequestPacket;

        // Links the reply to the client's setup request only if that request is still the client's
        // latest timing response; otherwise the link is null.
        final BasePacket packet = requestMap.lookupLastTimingResponse(currentHeader.getClientIndex());
        priorRequestPacket =
                (packet instanceof ConnectionSetupRequestPacket) ? (ConnectionSetupRequestPacket)packet
                        : null;

        return new ConnectionSetupReplyPacket(currentHeader, priorRequestPacket,
                envelope.getResponse().reply);
    }

    /**
     * Works out a request's sizes by peeking, without consuming bytes. The trace prefix is a
     * 16-bit sequence number and 16 bits of padding. GLX requests then have a 4-byte swap word.
     * The X request header follows: opcode, detail and a 16-bit length in 4-byte units. A null
     * buffer means some need call came up short.
     */
    private static class RequestPacketPeeker {
        private XByteBuffer buffer;
        private int position;
        private boolean bigRequest;
        private int length;
        private int packetLength;

        private RequestPacketPeeker(boolean isGLX, InputBuffer<XByteBuffer> input) {
            // 8 bytes for core requests and 12 for GLX, enough to reach the 16-bit request length.
            int headerLength = 4 + ((isGLX) ? 4 : 0) + 4;
            buffer = input.need(headerLength);
            if (buffer == null) return;

            position = buffer.position();
            final int requestHeaderPosition = position + 4 + ((isGLX) ? 4 : 0);
            final int tempLength = buffer.getCARD16(requestHeaderPosition + 2);

            // A zero length marks the big-request form. The real 32-bit length follows and counts
            // the extra word, so readRequestBody passes one less to the factory.
            if (tempLength == 0) {
                bigRequest = true;
                headerLength += 4;
                buffer = input.need(headerLength);
                if (buffer == null) return;

                length = checkedLength(buffer.getCARD32asInt(requestHeaderPosition + 4));
            } else {
                bigRequest = false;
                length = tempLength;
            }

            // Formed in long and checked. A core request of length 3 gives 4 + 12 = 16 bytes; a
            // GLX big request of length 100000 gives 4 + 4 + 400000.
            packetLength = checkedLength(4L + ((isGLX) ? 4 : 0) + ((long) length << 2));
            buffer = input.need(packetLength);

        }
    };

    /**
     * Builds a request packet, links it to the client's previous request and registers it, so
     * later replies, errors and end-request packets can find it by sequence number.
     */
    private @Nullable RequestPacket readRequestPacket(InputBuffer<XByteBuffer> input,
                                                      SequenceToRequestMap requestMap)
    {
        final PacketHeader currentHeader = getCurrentHeader();
        final boolean isGLX = currentHeader.getType() == TracePacketType.GLXRequest;

        final RequestPacketPeeker peeker = new RequestPacketPeeker(isGLX, input);
        // Nothing was consumed by the peeker, so on null the request is read again from its first
        // byte next time.
        if (peeker.buffer == null) return null;
        final boolean bigRequest = peeker.bigRequest;
        final int length = peeker.length;
        final int packetLength = peeker.packetLength;
        final XByteBuffer buffer = peeker.buffer;
        final int position = peeker.position;

        // Sequential reads start at the trace prefix: sequence number, padding and, for GLX, the
        // swap word.
        final long sequenceNumber = buffer.getCARD16();
        buffer.skipPAD16();
        final int swappedGLX = (isGLX) ? buffer.getINT32() : 0;

        final int opcodeNum = buffer.getCARD8();
        final byte detail = buffer.getBYTE();
        // After opcode and detail, a big request holds the zero 16-bit length plus the 32-bit
        // length, 6 bytes; a normal request holds only the 16-bit length.
        if (bigRequest) {
            buffer.skipPAD8(6);
        } else {
            buffer.skipPAD16();
        }
        // The factory is chosen by major opcode and the detail byte, which carries the minor
        // opcode for extension requests.
        IRequestFactory factory = opener.getRequestFactory(opcodeNum, detail);
        RawRequest request = readRequestBody(buffer, position, bigRequest, length, packetLength, sequenceNumber, swappedGLX, detail, factory);
        if (request == null) {

            // Replace an unreadable request with a no-op so the rest of the trace can still be processed.
            logger.warn("could not read request for opcode=" + opcodeNum + ", minor opcode=" + (detail & 0xff));

            // The no-op factory is paired with the invalid request. Moving to the packet's end
            // keeps the next header aligned however far the failed read got.
            factory = opener.getRequestFactory(OpCode.NO_OPERATION, (byte)0);
            request = new InvalidRequest(currentHeader.getClientIndex(), sequenceNumber, opcodeNum, detail);
            buffer.position(position + packetLength);

        }

        final BasePacket priorRequestPacket;
        // Session requests and sequence 0 get no predecessor. Sequence 1 links to the setup
        // request if it is still the latest timing response. Any other sequence links to the
        // request before it, so sequence 5 looks up 4.
        if (RequestPacket.isSessionRequest(request) || sequenceNumber == 0) {
            priorRequestPacket = null;
        } else {
            if (sequenceNumber == 1) {
                final BasePacket timingObj = requestMap.lookupLastTimingResponse(currentHeader.getClientIndex());
                priorRequestPacket = (timingObj instanceof ConnectionSetupRequestPacket) ? (ConnectionSetupRequestPacket)timingObj : null;
            } else {
                priorRequestPacket = requestMap.lookup(currentHeader.getClientIndex(), sequenceNumber - 1);
            }
        }

        RequestPacket packet = new RequestPacket(currentHeader, sequenceNumber, length, swappedGLX, request, detail, factory, priorRequestPacket);
        // Registering makes this request visible to lookup, lookupLast and discardToSequence for
        // its client.
        requestMap.register(packet);
        return packet;
    }

    /**
     * Returns a request only when the factory consumed exactly the packet's bytes. position is the
     * packet start peeked before any reads. A missing factory, any throwable or a different end
     * position gives null, and the caller then builds an invalid request.
     */
    private @Nullable RawRequest readRequestBody(XByteBuffer buffer, int position, boolean bigRequest, int length,
                                            int packetLength, long sequenceNumber, int swappedGLX,
                                            byte detail, IRequestFactory factory) {
         final PacketHeader currentHeader = getCurrentHeader();
         if (factory != null) {
            try {
                final XRequestEnvelope envelope;
                if (factory instanceof IGLXRenderRequestFactory) {
                    IGLXRenderRequestFactory glxFactory = (IGLXRenderRequestFactory)factory;
                    // Subtracting one for big requests removes the extra length word. GLX render
                    // factories are also told whether the swap word was non-zero.
                    envelope = glxFactory.readBody(currentHeader.getClientIndex(), sequenceNumber, detail, length - (bigRequest ? 1 : 0), buffer, swappedGLX != 0);
                } else {
                    envelope = factory.readBody(currentHeader.getClientIndex(), sequenceNumber, detail, length - (bigRequest ? 1 : 0), buffer);
                }

                if (buffer.position() == (position + packetLength)) {
                    return envelope.getRequest();
                } else {
                    logger.warn("error parsing request for opcode=" + factory.getMajorOpCode() + ", minor opcode=" +
                            factory.getMinorOpCode() +", read to buffer position=" +
                            buffer.position() + ", expected " + (position+packetLength));
                    return null;
                }
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads no bytes; the packet is tied to the last request registered for its client, which may
     * be null.
     */
    private EndRequestPacket readEndRequestPacket(SequenceToRequestMap requestMap) {
         final PacketHeader currentHeader = getCurrentHeader();

        final RequestPacket packet = requestMap.lookupLast(currentHeader.getClientIndex());

        return new EndRequestPacket(currentHeader, packet);
    }

    private @Nullable ReplyPacket readReplyPacket(InputBuffer<XByteBuffer> input, SequenceToRequestMap requestMap) {
        // Layout: a byte passed over, detail, 16-bit sequence, 32-bit extra length at offset 4,
        // then 24 more bytes and 4 bytes per extra unit. An extra length of 2 gives a body of 32
        // and a packet of 40.
        XByteBuffer buffer = input.need(8);
        if (buffer == null) return null;
        final int headerPosition = buffer.position();

        final int extraReplyLength = checkedLength(buffer.getCARD32asInt(headerPosition + 4));

        final int bodyLength = checkedLength(24L + ((long) extraReplyLength << 2));
        final int packetLength = checkedLength(8L + bodyLength);
        buffer = input.need(packetLength);
        if (buffer == null) return null;
        final int position = buffer.position();

        buffer.skipPAD8();
        final byte detail = buffer.getBYTE();
        final long sequenceNumber = buffer.getCARD16();
        buffer.skipPAD8(4);

        RawReply reply;
        final BasePacket timingPacket;

        final PacketHeader currentHeader = getCurrentHeader();
        // Replies are matched to their request by client and sequence. Without a match there is no
        // factory or timing packet, and the reply becomes invalid.
        final RequestPacket requestPacket = requestMap.lookup(currentHeader.getClientIndex(), sequenceNumber);
        if (requestPacket == null) {
            reply = null;
            timingPacket = null;
        } else {
            final OpCode majorOpCode = requestPacket.request.getOpcode();
            // Core opcodes have no minor opcode; extension replies need one to pick the factory.
            final Enum minorOpCode = majorOpCode.isCoreOpCode() ? null
                    : getMinorOpCodeForReply(requestPacket);

            final IReplyFactory factory = opener.getReplyFactory(majorOpCode, minorOpCode);
            if (factory == null) {
                reply = null;
            } else {
                RawReply tentativeReply;
                try {
                    XReplyEnvelope envelope = factory.readBody(-1, currentHeader.getClientIndex(), detail, sequenceNumber, extraReplyLength, buffer);
                    // xxx Consider validating extraReplyLength, as if the body reader
                    // is getting it wrong, the body reading could go over the end
                    // of this reply packet and the reply packet could end up as a
                    // random mix-in on the next received packets, badly.
                    if (buffer.position() == (position + packetLength)) {
                        // Accepted only when the factory ended exactly at the packet's end; any
                        // other end or any throwable leaves the reply unread.
                        tentativeReply = (RawReply) envelope.getResponse();
                    } else {
                        tentativeReply = null;
                        logger.warn("error parsing reply for opcode=" + factory.getMajorOpCode() + ", minor opcode=" +
                                factory.getMinorOpCode() + ", read to buffer position=" +
                                buffer.position() + ", expected " + (position + packetLength));
                    }
                } catch (Throwable e) {
                    tentativeReply = null;
                }
                reply = tentativeReply;
            }

            // Found whether or not the body decoded, as long as the request was found.
            timingPacket = EndRequestEventPacket.getTimingPacket(requestMap, requestPacket);

        }

        if (reply == null) {
            // Skip past the unreadable reply.
            reply = new InvalidReply(currentHeader.getClientIndex(), sequenceNumber, extraReplyLength);
            // Moves to the packet's end so the next header starts in the right place even after a
            // partial read.
            buffer.position(position + packetLength);
        }

        final ReplyPacket packet = new ReplyPacket(currentHeader, reply, requestPacket, timingPacket);

        // Clear out anything up to and including the reply's sequence number.
        requestMap.registerTimingResponse(packet);
        // Prunes the client's requests through the reply's sequence, so later lookups for them
        // return nothing.
        requestMap.discardToSequence(currentHeader.getClientIndex(), reply.getSequence());

        return packet;
    }

    /**
     * Assumes the request is an extension request, since it is only called for non-core opcodes.
     * For GLX VendorPrivateWithReply, the vendor code's replySingleOpCode is used when present, so
     * the reply factory matches the vendor call.
     */
    private Enum getMinorOpCodeForReply(RequestPacket requestPacket) {
        Enum result = ((RawExtensionRequest)requestPacket.request).getMinorOpcode();
        if (requestPacket.request.getOpcode() == OpCode.GLX) {
            final GLXOpCode glxOpCode = (GLXOpCode)result;
            if (glxOpCode == GLXOpCode.GLX_VendorPrivateWithReply) {
                final RawGLXVendorPrivateWithReplyRequest raw = (RawGLXVendorPrivateWithReplyRequest)requestPacket.request;
                final GLXVendorOpCode vendorOpCode = raw.vpCode.getOpCode();
                if (vendorOpCode != null && vendorOpCode.replySingleOpCode != null) {
                    result = vendorOpCode.replySingleOpCode;
                }
            }
        }
        return result;
    }

    private @Nullable EventPacket readEventPacket(InputBuffer<XByteBuffer> input, SequenceToRequestMap requestMap) {
        XByteBuffer buffer = input.need(1);
        if (buffer == null) return null;
        // The event code is peeked, not consumed; the top bit is the sent-event flag and is masked
        // off.
        final int eventCodeNum = buffer.getCARD8(buffer.position()) & 0x7F;

        // --- Get the generic-event's subtype and extension, if applicable
        //
        int xgeExtensionNum;
        int xgeEventCodeNum;
        IEventFactory factory;
        try {
            // For events the extension map reports as generic, the extension number at offset 1
            // and the 16-bit event type at offset 8 are peeked to choose the factory.
            if (opener.getExtensionMap().getEventCodeForProtocol(eventCodeNum) == EventCode.Generic.ordinal()) {
                buffer = input.need(10);
                if (buffer == null) return null;

                xgeExtensionNum = buffer.getCARD8(buffer.position() + 1);
                xgeEventCodeNum = buffer.getCARD16(buffer.position() + 8);
            } else {
                xgeExtensionNum = 0;
                xgeEventCodeNum = 0;
            }

            factory = opener.getEventFactory(eventCodeNum, xgeExtensionNum, xgeEventCodeNum);
        } catch (IllegalStateException undefinedExtensionEvent) {
            // An event of an extension the trace's map does not hold (an XScope trace maps none)
            // has no factory: it is read as a 32-byte InvalidEvent.
            factory = null;
        }
        // A result of -1 means the bytes needed to learn the length are not buffered yet.
        int length = getEventPacketLength(input, factory, eventCodeNum);
        if (length == -1) return null;

        buffer = input.need(length);
        if (buffer == null) return null;
        // readRawEvent never returns null, so the steps below need no check.
        RawEvent event = readRawEvent(buffer, factory, length);

        EventPacket packet = createEventPacket(requestMap, length, event);

        // Events read without a sequence number carry 0 and so prune nothing.
        if (event.getSequence() != 0) {
            final PacketHeader currentHeader = getCurrentHeader();
            requestMap.discardToSequence(currentHeader.getClientIndex(), event.getSequence());
        }
        return packet;
    }

    /**
     * Returns the event's total byte length, or -1 when more bytes are needed. An event with no
     * factory is taken to be 32 bytes, or a generic event's own length.
     */
    private int getEventPacketLength(InputBuffer<XByteBuffer> input, @Nullable IEventFactory factory, int eventCodeNum) {
        // A positive fixed size from the factory wins, even for generic events.
        if (factory != null && factory.getFixedSize() > 0) return factory.getFixedSize();
        if ((eventCodeNum & 0x7F) == EventCode.Generic.ordinal()) {
            final XByteBuffer myBuffer = input.need(8);
            if (myBuffer == null) return -1;

            // For a generic event, the 32-bit value at offset 4 counts 4-byte units beyond 32
            // bytes, so a value of 3 gives 44.
            final int myLength = checkedLength(myBuffer.getCARD32asInt(myBuffer.position() + 4));
            return checkedLength(32L + 4L * myLength);
        } else if (factory == null) {
            return 32;
        } else {
            // A variable-size event stores its total byte length as 32 bits right after the code
            // byte. With a sequence number, detail and sequence come first, so the length sits at
            // offset 1 or at offset 4.
            int need = 5;
            if (factory.hasSequenceNumber()) need += 3;

            final XByteBuffer myBuffer = input.need(need);
            if (myBuffer == null) return -1;

            return checkedLength(myBuffer.getCARD32asInt(myBuffer.position() + need - 4));
        }
    }

    private RawEvent readRawEvent(XByteBuffer buffer, @Nullable IEventFactory factory, int length) {
        RawEvent event = null;
        final int position = buffer.position();
        final PacketHeader currentHeader = getCurrentHeader();
        if (factory != null) {
            final int typeCodeNum = buffer.getCARD8();
            // The top bit of the code byte is the sent-event flag.
            final boolean sendEvent = (typeCodeNum & 0x80) != 0;
            byte detail = 0;
            long sequenceNumber = 0;
            if (factory.hasSequenceNumber()) {
                detail = buffer.getBYTE();
                sequenceNumber = buffer.getCARD16();
            }
            // Variable-size non-generic events hold the 4-byte length just read by
            // getEventPacketLength, which the factory does not expect.
            if (factory.getFixedSize() == 0 && (typeCodeNum & 0x7F) != EventCode.Generic.ordinal()) {
                buffer.skipPAD8(4);
            }

            try {
                XEventEnvelope envelope = factory.readBody(-1, currentHeader.getClientIndex(), sendEvent, detail, sequenceNumber, buffer);
                // The decoded event is kept only when the factory consumed exactly length bytes;
                // any throwable leaves event null.
                if (buffer.position() == (position + length)) {
                    event = (RawEvent) envelope.getResponse();
                }
            } catch (Throwable e) {
            }
        }
        // The fallback keeps the raw code byte, including the sent-event flag, and moves to the
        // event's end.
        if (event == null) {
            int typeCodeNum = buffer.getCARD8(position);
            event = new InvalidEvent(currentHeader.getClientIndex(), typeCodeNum);
            buffer.position(position + length);
        }
        return event;
    }

    /**
     * End-request events are linked to their request and timing packet, registered and used to
     * prune the client's requests. Client-message events may gather XIM data held in the map.
     */
    private EventPacket createEventPacket(SequenceToRequestMap requestMap, int length, RawEvent event) {

        final EventPacket packet;
        final PacketHeader currentHeader = getCurrentHeader();
        if (event.getEventCode() == EventCode.EndRequest) {
            final RequestPacket requestPacket = requestMap.lookup(event.getClientIndex(), event.getSequence());
            final BasePacket timingPacket = EndRequestEventPacket.getTimingPacket(requestMap, requestPacket);
            packet = new EndRequestEventPacket(currentHeader, length, event, requestPacket, timingPacket);
            requestMap.registerTimingResponse(packet);
            requestMap.discardToSequence(currentHeader.getClientIndex(), event.getSequence());

        } else {
            final RawClientMessageEvent cmEvent =
                    event.getEventCode() == EventCode.ClientMessage ? (RawClientMessageEvent)event
                            : null;
            // Atoms are looked up as known at this header's byte offset in the trace.
            IAtomFactory atomFactory = (cmEvent != null) ? opener.getAtomFactory(currentHeader.getByteOffset()) : null;
            List<EventPacket> priorXimEventData = null;
            RequestPacket priorXimPropertyData = null;
            RequestPacket priorXimSendEventPacket = null;
            if (cmEvent != null) {
                final Atom protoAtom = atomFactory.getAtomByValue("_XIM_PROTOCOL");
                priorXimSendEventPacket = requestMap.findXimSendEventPacket(currentHeader.getClientIndex());
                // An event on the _XIM_PROTOCOL atom takes and clears the client's queued XIM
                // events. The send-event request is looked up for every client message.
                if (protoAtom != null && protoAtom.getKey() == cmEvent.atom.value) {
                    priorXimEventData = requestMap.resetXimData(currentHeader.getClientIndex());

                    if (cmEvent.format == 32) {
                        assert(priorXimEventData == null);
                        // Format 32 data is an int array; element 1 holds the property atom used
                        // to find the matching change-property request on the event's window.
                        priorXimPropertyData = requestMap.findXimChangePropertyPacket(cmEvent.window,
                                new RawATOM(((int[]) cmEvent.data)[1]));
                    }
                }
            }
            packet = new EventPacket(currentHeader, length, event, priorXimEventData, priorXimPropertyData, priorXimSendEventPacket,
                                                                                            event.getXgeEventCode());
            if (cmEvent != null) {
                // Queue the event while more XIM data is still to follow.
                final Atom moreAtom = atomFactory.getAtomByValue("_XIM_MOREDATA");
                // Events on the _XIM_MOREDATA atom are queued until the matching _XIM_PROTOCOL
                // event collects them.
                if (moreAtom != null && moreAtom.getKey() == cmEvent.atom.value) {
                    requestMap.addXimData(packet);
                }
            }
        }
        return packet;
    }

    private @Nullable ErrorPacket readErrorPacket(InputBuffer<XByteBuffer> input, SequenceToRequestMap requestMap)
    {
        final PacketHeader currentHeader = getCurrentHeader();
        // Errors are a fixed 32 bytes: a byte passed over, error code, 16-bit sequence, resource
        // id at 4, 16-bit minor opcode at 8, major opcode byte at 10.
        XByteBuffer buffer = input.need(32);
        if (buffer == null) return null;

        final RawError error;
        final int position = buffer.position();
        buffer.skipPAD8();
        final int rawErrorCode = buffer.getCARD8();
        final long sequenceNumber = buffer.getCARD16();

        // The raw code is mapped through the trace's metadata, so extension error codes resolve; a
        // null factory leads to the fallback below.
        ErrorCode eErrorCode = opener.getErrorCodeForProtocol(rawErrorCode);
        IErrorFactory factory = opener.getErrorFactory(eErrorCode);
        RawError tentativeError;
        if (factory == null) {
            tentativeError = null;
        } else {
            try {
                assert (eErrorCode != null);
                XErrorEnvelope envelope = factory.readBody(opener.getExtensionMap(), -1,
                        currentHeader.getClientIndex(), eErrorCode.ordinal(), sequenceNumber, buffer);
                // xxx Consider noting if the error buffer is not entirely consumed
                // (e.g. extraReplyLength)
                tentativeError = (RawError)envelope.getResponse();
            } catch (Throwable e) {
                tentativeError = null;
            }
        }
        if (tentativeError == null) {
            // The fallback reads the fields from offset 4 on, then jumps to byte 32 however far
            // the factory got.
            buffer.position(position + 4);
            final int resourceID = (int)buffer.getCARD32();
            final int minor = buffer.getCARD16();
            final int major = buffer.getCARD8();
            tentativeError = new InvalidError(currentHeader.getClientIndex(),
                    rawErrorCode, sequenceNumber, resourceID, minor, major);

            buffer.position(position + 32);
        }
        error = tentativeError;

        // Errors are linked, registered and used to prune the client's requests just as replies
        // are.
        final RequestPacket requestPacket = requestMap.lookup(error.getClientIndex(), error.getSequence());
        final BasePacket timingPacket = EndRequestEventPacket.getTimingPacket(requestMap, requestPacket);
        final ErrorPacket packet = new ErrorPacket(currentHeader, error, requestPacket, timingPacket);

        requestMap.registerTimingResponse(packet);

        requestMap.discardToSequence(currentHeader.getClientIndex(), error.getSequence());

        return packet;
    }

    private String packetHeaderError(String message) {
        // Used only in exception messages for packet types the body reader does not accept.
        final PacketHeader currentHeader = getCurrentHeader();
        return message + ": " +
                currentHeader.getType() + " at header "
                + currentHeader.toString();
    }

    /** Returns the given length as an int, rejecting negative values and values that do not fit in an int.
     */
    private static int checkedLength(long length) {
        // An unsigned 32-bit length of 2^31 or more, or a negative sum, is rejected here before
        // any array is allocated or any need call is made.
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid packet length: " + length);
        }
        return (int) length;
    }
}
