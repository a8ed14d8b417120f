/*
 * Conversation message whose payload travels gzip-compressed but is kept in two forms: the
 * decompressed bytes for callers and the compressed bytes for writing. build() compresses outgoing
 * data and falls back to a plain Data message when compression does not make it smaller. read()
 * takes the compressed payload out of an incoming frame and inflates exactly the declared number
 * of bytes. The two buffers are reference counted together through addRef() and release(), and
 * each temporary duplicate made for reading or writing is released in a finally block.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.BasicByteBufferInputStream;
import com.meldavex.rx.nio.buffer.OutputBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompressedData extends ConversationMessage {
    /**
     * Wire layout: conversation id, then decompressed size, then the compressed bytes filling the
     * rest of the body.
     */
    static final int FIXED_BODY_LENGTH = 8; // conversationId (4), decompressed size (4)
    /**
     * Compressed payloads longer than this many bytes are handed to the output as they are,
     * without copying.
     */
    private static final int DATA_COPY_MAXIMUM = 1024;

    public static CompressedData read(@NotNull final BasicByteBuffer buffer, final int bodyLength) throws IOException {
        // Validate body length (minimum; max is left to stream read)
        if (bodyLength < FIXED_BODY_LENGTH) {
            throw new IOException("Invalid length for CompressedData message: " + bodyLength);
        }

        // Read header
        final int conversationId = buffer.getInt();
        final int decompressedSize = buffer.getInt();

        // Get buffer for data payload
        final int dataLength = bodyLength - FIXED_BODY_LENGTH;
        final BasicByteBuffer slice = buffer.duplicate();
        final int limit = slice.position() + dataLength;
        slice.limit(limit);

        // Advance parent buffer past the payload
        buffer.position(limit);

        // Take duplicate of data buffer for decompression; retain slice for data
        final BasicByteBuffer sliceForDecompression = slice.duplicate();
        try {
            // Decompress data
            final BasicByteBufferInputStream basicByteBufferInputStream =
                new BasicByteBufferInputStream(sliceForDecompression);
            final byte[] decompressed = CompressedData.getDecompressedData(decompressedSize, basicByteBufferInputStream);

            return new CompressedData(conversationId, new BasicByteBuffer(ByteBuffer.wrap(decompressed)), slice);
        }
        finally {
            sliceForDecompression.release();
        }
    }

    private static byte[] getDecompressedData(final int decompressedSize, final InputStream compressed)
        throws IOException {
        if (decompressedSize < 0) {
            throw new IOException("Invalid decompressed size for CompressedData message: " + decompressedSize);
        }

        // Target buffer for the decompressed bytes (grows with the data actually decompressed)
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        final byte[] block = new byte[8192];

        // GZIP reading
        int nextIndex = 0;
        final GZIPInputStream gzipReader = new GZIPInputStream(compressed);
        // Stops at exactly the declared size. For 20000 bytes the reads ask for 8192, 8192, then
        // 3616. Decompressed bytes beyond the declared size are never read, and a size of 0 yields
        // an empty array.
        while (nextIndex < decompressedSize) {
            // Use block read, rather than read byte at a time
            final int remaining = decompressedSize - nextIndex;
            final int count = gzipReader.read(block, 0, Math.min(block.length, remaining));
            // The stream ended before the declared size was reached, so the frame is rejected
            // rather than returning short data.
            if (count < 0) {
                throw new IOException("Unexpected end of input on decompression; have decompressed " + nextIndex
                    + " of " + decompressedSize + " expected bytes");
            }

            // Advance
            result.write(block, 0, count);
            nextIndex += count;
        }

        return result.toByteArray();
    }

    public static ConversationMessage build(final int conversationId, @NotNull final byte[] data) {
        return build(conversationId, new BasicByteBuffer(ByteBuffer.wrap(data)));
    }

    public static ConversationMessage build(final int conversationId, @NotNull final BasicByteBuffer data) {
        // Compress
        final byte[] compressedBytes = getCompressedData(extractBytes(data.duplicate()));
        // Gzip adds header and trailer bytes, so small or incompressible data can grow. For
        // example, 1000 bytes that compress to 300 give a CompressedData, while data that grows
        // falls back to a plain Data message.
        if (compressedBytes.length < data.remaining()) {
            return new CompressedData(conversationId, data, new BasicByteBuffer(ByteBuffer.wrap(compressedBytes)));
        }
        else {
            return new Data(conversationId, data);
        }
    }

    private static byte[] extractBytes(final BasicByteBuffer dup) {
        try {
            final byte[] result = new byte[dup.remaining()];
            dup.get(result);
            return result;
        }
        finally {
            dup.release();
        }
    }

    private static byte[] getCompressedData(final byte[] decompressed) {
        // GZIP writer (output written to dynamic byte array)
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            final GZIPOutputStream gzipWriter = new GZIPOutputStream(outputStream);
            gzipWriter.write(decompressed);
            gzipWriter.close();
            return outputStream.toByteArray();
        }
        catch (IOException e) {
            // The checked exception is wrapped so that build() does not have to declare it.
            throw new RuntimeException("Failed to GZIP encode a byte stream", e); // Shouldn't happen
        }
    }

    /**
     * Payload after decompression; its remaining() is the size written into the header.
     */
    @NotNull private final BasicByteBuffer data; // decompressed
    /**
     * The exact bytes sent on the wire; on the read path this is a slice of the incoming buffer.
     */
    @NotNull private final BasicByteBuffer compressedData;

    private CompressedData(
        final int conversationId,
        @NotNull final BasicByteBuffer data,
        @NotNull final BasicByteBuffer compressedData
    ) {
        super(MessageType.CompressedData, conversationId);

        this.data = data;
        this.compressedData = compressedData;
    }

    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        final CompressedData that = (CompressedData)obj;

        // Compares buffer contents through isContentEqual rather than buffer identity.
        return data.isContentEqual(that.data)
            && compressedData.isContentEqual(that.compressedData);
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + data.getContentHash();
        result = 31 * result + compressedData.getContentHash();
        return result;
    }

    public String toString() {
        final StringBuilder builder = new StringBuilder()
            .append(getClass().getSimpleName())
            .append('[')
            .append("conversationId=")
            .append(getConversationId())
            .append("; ")
            .append("dataLength=")
            .append(getDecompressedSize())
            .append("; ")
            .append("compressedDataLength=")
            .append(getVariableLength());

        builder.append(']');
        return builder.toString();
    }

    private int getDecompressedSize() {
        return data.remaining();
    }

    private int getVariableLength() {
        return compressedData.remaining();
    }

    public void addRef() {
        // Both buffers are counted together, and release() drops both, so addRef and release calls
        // must be paired.
        data.addRef();
        compressedData.addRef();
    }

    public void release() {
        compressedData.release();
        data.release();
    }

    protected void write(final BasicByteBuffer buffer) {
        final BasicByteBuffer dup = compressedData.duplicate();
        try {
            putFixedData(buffer);
            buffer.put(dup);
        }
        finally {
            dup.release();
        }
    }

    public BasicByteBuffer getDataBuffer() {
        // Returns a duplicate, so the caller's reads do not move this message's own position.
        return data.duplicate();
    }

    private void putFixedData(final BasicByteBuffer buffer) {
        buffer.putInt(getConversationId());
        buffer.putInt(getDecompressedSize());
    }

    public void write(final OutputBuffer<BasicByteBuffer> output) {
        final BasicByteBuffer dup = compressedData.duplicate();
        final int length = getVariableLength();
        try {
            // For example, a 5000-byte payload gets an 8-byte header buffer and then the duplicate
            // added directly, while a 500-byte payload is copied together with its header into one
            // 508-byte buffer.
            if (length > DATA_COPY_MAXIMUM) {
                // Copy fixed length part
                BasicByteBuffer buffer = output.need(FIXED_BODY_LENGTH);
                putFixedData(buffer);

                // Pass-through longer bodies without copying
                output.add(dup);
            }
            else {
                // Copy small bodies into one contiguous buffer
                BasicByteBuffer buffer = output.need(getBodyLength());
                putFixedData(buffer);
                buffer.put(dup);
            }
        }
        finally {
            // Released on both paths once the bytes have been put or added.
            dup.release();
        }
    }

    public int getBodyLength() {
        return FIXED_BODY_LENGTH + getVariableLength();
    }
}
