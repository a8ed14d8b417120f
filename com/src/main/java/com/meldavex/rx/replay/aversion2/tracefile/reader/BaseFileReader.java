package com.meldavex.rx.replay.aversion2.tracefile.reader;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileDoesNotExistError;
import com.meldavex.rx.messages.general.FileReadError;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.BasePacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.TimestampPacket;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.PacketHeader;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles reading the data in the version 2 trace file.
 * <p>
 * Do not instantiate. Use one of the derived classes.
 */
public abstract class BaseFileReader {
    /**
     * The trace file metadata
     */
    @NotNull protected final ITraceFileMetadata fileOpener;

    /**
     * The name of the open trace file
     */
    protected final String fileName;

    /**
     * The file lock
     */
    protected final Lock fileLock;

    /**
     * The input trace file, this is used for opening and closing the file
     */
    protected final FileInputStream fileInputStream;

    /**
     * The input trace file channel, the reads are actually made from this object
     */
    protected final FileChannel fileChannel;

    /**
     * The input buffer
     */
    @NotNull protected final InputBuffer<XByteBuffer> input;

    /**
     * The trace data reader
     */
    protected final TracePacketReader reader;

    /**
     * Either the buffer holds unread bytes to parse, or it must be refilled from the channel, or
     * the channel hit end of file with nothing left over.
     */
    private static enum State {
        READ_FROM_INPUT,
        READ_FROM_FILE,
        END_OF_FILE
    }

    private State state;

    /**
     * The current position in the trace file.
     */
    private long fileChannelPosition;

    private final DestructVerifier destructVerifier;

    /**
     * Constructs a trace file reader containing the file metadata in the trace file opener.
     */
    protected BaseFileReader(@NotNull ITraceFileMetadata pFileOpener) throws RXException {
        fileOpener = pFileOpener;
        fileName = fileOpener.getFilePath();            // The name of the file

        fileLock = fileOpener.getFileLock();      // The file lock

        try {
            fileInputStream = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            throw new RXException(new FileDoesNotExistError(fileName), e);
        }
        fileChannel = fileInputStream.getChannel();

        fileChannelPosition = 0;

        // Multi-byte values in the trace file are decoded little-endian.
        input = new XInputBuffer(ByteOrder.LITTLE_ENDIAN);

        reader = new TracePacketReader(fileOpener);

        // Starting in READ_FROM_FILE makes the first read fill the buffer, and lets
        // readTimestampPacket recognise the start of the file.
        state = State.READ_FROM_FILE;

        destructVerifier = DebugFactory.buildDestructVerifier(this);
    }

    public final void close() {
        destructVerifier.destructed();

        input.clear();

        try {
            // A NullPointerException during close is ignored along with IOException, so close
            // never throws for either.
            fileInputStream.close();
        } catch (NullPointerException | IOException e) {
            // Ignore
        }
    }

    /**
     * Positions the input buffer read position up to a specified file position.
     * <p>
     * If the position is beyond what was read from the trace file, point
     * the file channel to the new position.
     * @param position the position to move to
     */
    protected void position(long position) throws RXException {
        try {
            // fileChannelPosition is the file offset just past the last byte placed in the buffer.
            // The buffered bytes therefore span [end - limit, end], or [end - position, end] while
            // the buffer is in fill mode. For example, end 4096 and limit 1024 cover 3072..4096.
            boolean fillMode = (state != State.READ_FROM_INPUT);
            long bufferEnd = fileChannelPosition;
            long bufferStart = (bufferEnd - (fillMode ? input.position() : input.limit()));
            // An empty buffer or a target outside the buffered span needs a real seek. The old
            // buffer contents are dropped and the next read refills from the new offset.
            if (bufferStart == bufferEnd || position < bufferStart || position > bufferEnd) {
                fileChannel.position(position);
                fileChannelPosition = position;
                input.clear();
                state = State.READ_FROM_FILE;
            } else {
                if (fillMode) {
                    input.flip();
                }
                XByteBuffer buffer = input.need(0);     // Guaranteed to be valid
                assert buffer != null;
                // The target is inside the buffer, so only the buffer position moves. With the
                // example above, a target of 3500 gives a buffer position of 428.
                buffer.position((int)(position - bufferStart));
                state = State.READ_FROM_INPUT;
            }
        } catch (IOException e) {
            throw new RXException(new FileReadError(fileName, e.getMessage()), e);
        }
    }

    /**
     * Read the next packet header.
     * @param requestMap the sequence to request map, needed to parse reply packet headers
     */
    @Nullable
    protected PacketHeader readNextHeader(SequenceToRequestMap requestMap) throws RXException {
        try {
            return this.read(PacketHeader.class, requestMap);
        } catch (IOException e) {
            throw new RXException(new FileReadError(fileName, e.getMessage()), e);
        }
    }

    /**
     * Read the next packet as a TimestampPacket.
     * <p>
     * Reads the next packet and returns it as a TimestampPacket.
     * If not called at the beginning of the file, or if no packet can be read,
     * then an IllegalStateException is thrown.
     *
     * @return The packet as a TimestampPacket
     * @throws RXException if something goes wrong
     */
    protected @NotNull TimestampPacket readTimestampPacket()
        throws RXException
    {
        //----- Check to make sure we're in the right place

        boolean atBeginning = (state == State.READ_FROM_FILE && fileChannelPosition == 0);
        // Only a reader that has not read or seeked yet qualifies. A position(0) after earlier
        // reads also counts.
        if (!atBeginning) {
            throw new IllegalStateException("readTimestampPacket() not called at the beginning of the trace file");
        }

        //----- Read the packet

        TimestampPacket result = (TimestampPacket) this.readNextPacket(null);
        if (result == null) {
            throw new IllegalStateException("readTimestampPacket() failed to read a packet; trace file is empty?");
        }
        return result;
    }

    /**
     * Read the next packet.
     * @param requestMap the sequence to request map, needed to parse reply packet headers
     */
    @Nullable
    protected BasePacket readNextPacket(@Nullable SequenceToRequestMap requestMap) throws RXException {
        try {
            return this.read(BasePacket.class, requestMap);
        } catch (IOException e) {
            throw new RXException(new FileReadError(fileName, e.getMessage()), e);
        }
    }

    /**
     * Reads either a packet or a header.
     * @throws IOException if something goes wrong
     */
    @Nullable
    private <Type> Type read(Class<Type> type, SequenceToRequestMap requestMap) throws IOException {
        while (true) {
            switch (state) {
                case END_OF_FILE:
                    return null;
                case READ_FROM_FILE:
                    // -1 means the channel is at end of file.
                    int bytes = input.put(fileChannel);
                    if (bytes == -1) {
                        // Leftover bytes at end of file are a partial packet that can never
                        // complete, so that case is an error rather than a clean end.
                        if (input.position() == 0) {
                            state = State.END_OF_FILE;
                            continue;
                        }
                        throw new IOException("Unexpected end of file");
                    }
                    fileChannelPosition += bytes;

                    state = State.READ_FROM_INPUT;

                    // Switches the buffer from filling to draining so the packet reader sees the
                    // bytes just read.
                    input.flip();

                    continue;
                case READ_FROM_INPUT:
                    long position = this.getPosition();

                    Type result;
                    if (type == BasePacket.class) {
                        result = (Type) this.reader.readNextPacket(input, position, requestMap);
                    } else {
                        result = (Type) this.reader.readNextHeader(input, position, requestMap);
                    }
                    // A null result means the buffered bytes do not yet hold a whole packet or
                    // header.
                    if (result != null) {
                        return result;
                    }

                    this.state = State.READ_FROM_FILE;

                    // Moves the unparsed tail to the front of the buffer and returns it to fill
                    // mode, so the next channel read appends after it.
                    input.compact();

                    // Leaves the switch only; the loop continues in READ_FROM_FILE.
                    break;
            }
        }
    }

    /**
     * Compute the file position based off the file channel position.
     * @return the position within the trace file of the next packet to read
     * @throws IOException if something goes wrong
     */
    public long getPosition() throws IOException {
        // Subtracting the bytes still unread in the buffer gives the offset of the next unparsed
        // byte. For example, 4096 read with 100 unread gives 3996.
        return fileChannelPosition - input.remaining();
    }

}
