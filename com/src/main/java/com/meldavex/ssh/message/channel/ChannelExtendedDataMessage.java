/*
 * Sends a slice of an existing ByteBuffer as typed channel data without copying it. The layout is
 * the recipient id, a 4-byte data type, a 4-byte length, and then the slice. read keeps a
 * reference to the incoming buffer, and write narrows the shared buffer to the slice before
 * putting it.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

import java.nio.ByteBuffer;

public class ChannelExtendedDataMessage extends ChannelMessage {
	/**
	 * Data-type value 1, labelled stderr, goes in the 4-byte type field that write emits before
	 * the length.
	 */
	public static final int SSH_EXTENDED_DATA_STDERR = 1;

	private final int dataType;
	private final ByteBuffer dataBuffer;
	private final int dataPosition;
	private final int dataLength;
	
	public ChannelExtendedDataMessage(int recipientChannelId, int dataType, ByteBuffer data, int dataPosition, int dataLength) {
		super(95, recipientChannelId);
		
		this.dataType = dataType;
		this.dataBuffer = data;
		this.dataPosition = dataPosition;
		this.dataLength = dataLength;
	}
	
	public final int getDataType() {
		return dataType;
	}
	
	public final ByteBuffer getDataBuffer() {
		return dataBuffer;
	}
	
	public final int getDataPosition() {
		return dataPosition;
	}
	
	public final int getDataLength() {
		return dataLength;
	}
	
	public int getPayloadSize() {
		// Two 4-byte fields (type and length) plus the data. For example, 100 data bytes add 108
		// bytes to the size of the channel header.
		return super.getPayloadSize() + 4 + 4 + dataLength;
	}

	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putInt(dataType);
		buffer.putInt(dataLength);

		// Limit the buffer to the data requested
		dataBuffer.position(dataPosition);
		// Moves dataBuffer's position to dataPosition and its limit to dataPosition + dataLength,
		// and leaves them changed after write returns.
		dataBuffer.limit(dataPosition + dataLength);
		buffer.put(dataBuffer);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);
		visitor.visit("type", dataType);
		visitor.visit("length", dataLength);
	}
	
	public static ChannelExtendedDataMessage read(SshBuffer buffer) {
		final int recipientChannelId = buffer.getInt();
		final int dataType = buffer.getInt();
		
		final ByteBuffer dataBuffer = buffer.getByteBuffer();
		final int dataLength = buffer.getInt();
		// The data is not copied or skipped. The backing buffer's position right after the length
		// int becomes dataPosition.
		final int dataPosition = buffer.getByteBuffer().position();
		
		return new ChannelExtendedDataMessage(recipientChannelId, dataType, dataBuffer, dataPosition, dataLength);
	}
}
