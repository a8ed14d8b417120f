/*
 * Sends a slice of an existing ByteBuffer as channel data without copying it into the message. The
 * constructor records where the slice starts and how long it is, getPayloadSize counts a 4-byte
 * length plus the data, and write emits that length followed by the slice.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

import java.nio.ByteBuffer;

public class ChannelDataMessage extends ChannelMessage {
	private final ByteBuffer dataBuffer;
	private final int dataPosition;
	private final int dataLength;
	
	public ChannelDataMessage(int recipientChannelId, ByteBuffer data, int dataPosition, int dataLength) {
		super(94, recipientChannelId);
		
		this.dataBuffer = data;
		this.dataPosition = dataPosition;
		this.dataLength = dataLength;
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
		return super.getPayloadSize() + 4 + dataLength;
	}

	public void write(SshBuffer buffer) {
		super.write(buffer);
		
		buffer.putInt(dataLength);
		
		// Limit the buffer to the data requested
		dataBuffer.position(dataPosition);
		// Sets dataBuffer's position to dataPosition and its limit to dataPosition + dataLength,
		// and does not restore them afterwards. For example, position 10 and length 5 give a limit
		// of 15.
		dataBuffer.limit(dataPosition + dataLength);
		buffer.put(dataBuffer);
	}
	
	protected void visitFields(FieldVisitor visitor, int level) {
		super.visitFields(visitor, level);
		visitor.visit("length", dataLength);
	}
	
	public static ChannelDataMessage read(SshBuffer buffer) {
		final int recipientChannelId = buffer.getInt();
		final ByteBuffer dataBuffer = buffer.getByteBuffer();
		final int dataLength = buffer.getInt();
		// read keeps a reference to the buffer's backing ByteBuffer rather than copying the data.
		// After the length int is read, that buffer's position marks where the data begins, and
		// read does not advance past the data.
		final int dataPosition = buffer.getByteBuffer().position();
		
		return new ChannelDataMessage(recipientChannelId, dataBuffer, dataPosition, dataLength);
	}
}
