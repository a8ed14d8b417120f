/*
 * A Data message is a 4-byte conversation id followed by raw payload bytes, so its body length is
 * 4 plus the payload size. read() takes a view of the payload instead of copying it. The write
 * paths either copy a small payload into the output or append the buffer itself. Reference
 * counting and equality are delegated to the payload buffer.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* package */ class Data extends ConversationMessage {
	/* package */ static final int FIXED_BODY_LENGTH = 4;
	// Payloads larger than this are appended to the output instead of being copied.
	private static final int DATA_COPY_MAXIMUM = 1024;

	@NotNull
	private final BasicByteBuffer data;

	/**
	 * Example: bodyLength 14 gives a 10-byte payload. The slice spans from the current position
	 * (after the id) to 10 bytes beyond it, and the source buffer is moved past those bytes. A
	 * bodyLength below 4 throws IOException.
	 */
	public static Data read(BasicByteBuffer buffer, int bodyLength) throws IOException {
		if (bodyLength < FIXED_BODY_LENGTH) {
			throw new IOException("Invalid length for Data message: " + bodyLength);
		}
		int conversationId = buffer.getInt();
		int dataLength = bodyLength - FIXED_BODY_LENGTH;
		// The duplicate shares the incoming bytes, so the message reads the payload without a
		// copy.
		BasicByteBuffer slice = buffer.duplicate();
		int limit = slice.position() + dataLength;
		slice.limit(limit);
		buffer.position(limit);
		return new Data(conversationId, slice);
	}

	Data(int conversationId, @NotNull BasicByteBuffer data) {
		super(MessageType.Data, conversationId);
		this.data = data;
	}

	@Override
	public void addRef() {
		data.addRef();
	}

	@Override
	public void release() {
		data.release();
	}

	@Override
	public int getBodyLength() {
		// Uses remaining(), and getDataBuffer hands out duplicates, so reads by callers do not
		// change the reported length.
		return FIXED_BODY_LENGTH + data.remaining();
	}

	public BasicByteBuffer getDataBuffer() {
		return data.duplicate();
	}

	@Override
	protected void write(BasicByteBuffer buffer) {
		BasicByteBuffer dup = getDataBuffer();

		buffer.putInt(getConversationId());
		buffer.put(dup);
		dup.release();
	}

	@Override
	public void write(OutputBuffer<BasicByteBuffer> output) {
		BasicByteBuffer dup = getDataBuffer();
		int length = dup.remaining();
		// Example: a 2000-byte payload gets only a 4-byte header region and the buffer is appended
		// as is. A 500-byte payload is copied into one 504-byte region.
		if (length > DATA_COPY_MAXIMUM) {
			BasicByteBuffer buffer = output.need(FIXED_BODY_LENGTH);
			buffer.putInt(getConversationId());
			output.add(dup); // dup can be released after this returns.

		} else {
			BasicByteBuffer buffer = output.need(FIXED_BODY_LENGTH + length);
			buffer.putInt(getConversationId());
			buffer.put(dup);
		}
		dup.release();
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		Data that = (Data) o;
		return data.isContentEqual(that.data);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + data.getContentHash();
		return result;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[conversationId=" + getConversationId() +
				"; dataLength=" + data.remaining() + ']';
	}
}
