/*
 * Encodes and decodes the Connect message, whose body is only the sender's protocol version as one
 * int.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Connect message, sent by each side at the start to tell the other its protocol version. Fixed 4-byte body.
 */
class Connect extends Message {
    private static final int BODY_LENGTH = 4; // version (4)

    public static Connect read(final BasicByteBuffer buffer, final int bodyLength) throws IOException {
        // The length is checked before anything is read, so a wrong length fails with IOException
        // here rather than misreading the buffer.
        if (bodyLength != BODY_LENGTH) {
            throw new IOException("Invalid length for Connect message: " + bodyLength);
        }
        return new Connect(buffer.getInt());
    }

    private final int version;

    Connect(final int version) {
        super(MessageType.Connect);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public int getBodyLength() {
        return BODY_LENGTH;
    }

    protected void write(final BasicByteBuffer buffer) {
        buffer.putInt(version);
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The Message part must match as well as the version.
        if (!super.equals(o)) return false;

        return version == ((Connect) o).version;
    }

    public int hashCode() {
        // Combines the Message hash with the version by the usual multiply-by-31 step, so it
        // agrees with equals.
        return 31 * super.hashCode() + version;
    }

    public String toString() {
        return getClass().getSimpleName() + "[version=" + version + ']';
    }
}
