package com.meldavex.ssh.message;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Builds outgoing binary packets: frames the payload, optionally compresses it, then pads, MACs
 * and encrypts. Two buffers are reused across calls and swapped between stages.
 */
public class MessageWriter extends MessageIO {

	private final SecureRandom random;
	
	private ByteBuffer buffer1 = allocateByteBuffer(4096);
	private ByteBuffer buffer2 = allocateByteBuffer(4096);
	
	public MessageWriter(Session session) {
		super(session);
		
		random = SecurityFactory.getInstance().getSecureRandom();
	}

	/**
	 * Example with blockSize 8 and a 10-byte payload: 15 % 8 = 7, so pad = 1, which is under 4 and
	 * becomes 9. The total is 5 + 10 + 9 = 24, a multiple of 8.
	 */
	public int getPadLength(int payloadSize) {

		// Account for packet_length and padding_length fields entirely
		int pad = blockSize - ((payloadSize + 5) % blockSize);

		// RFC4253 6. 
		// "There MUST be at least four bytes of padding."  
		// "There MUST NOT be more than 255 bytes of padding."
		if (pad < 4) {
			pad += blockSize;
		}
		
		return pad;
	}
	
	public ByteBuffer write(Message message) throws LocalDisconnectException {
		
		try {
			// Standard message format
			// uint32    packet_length	//First four bytes of a message, reserved for packet_length
			// byte      padding_length
			// byte[n1]  payload			//Variable length payload
			// byte[n2]  random padding
			// byte[m]   mac
			
			buffer1.clear();
			
			// Roughly estimate at least 5 extra bytes for the packet length 
			// and padding length fields, (more than 4) bytes of padding, and 
			// the mac.
			int padLengthMax = blockSize + 4;
			int macLength = (mac != null) ? mac.getDigestLength() : 0;
			// This is only an estimate for sizing; compressed output can still grow buffer2
			// through buffer2OutputStream.
			int bufferCapacityNeeded = 5 + message.getPayloadSize() + padLengthMax + macLength;
			
			// Ensure buffer size
			buffer1 = ensureBufferCapacity(buffer1, bufferCapacityNeeded);
			buffer2 = ensureBufferCapacity(buffer2, bufferCapacityNeeded);
			
			// Write the message starting after packet/padding length
			buffer1.position(5);
			// The payload starts at offset 5, so both length fields can be filled in later without
			// moving data.
			message.write(new SshBuffer(buffer1));
			
			if (compression != null) {
				try {
					// Flip and then position 5, so only the payload is compressed, and the output
					// also lands after the 5 reserved bytes.
					buffer1.flip();
					buffer1.position(5);
					buffer2.position(5);
					compression.update(buffer1InputStream, buffer2OutputStream);
					
					// switch buffer1 and buffer2 references
					final ByteBuffer tmp = buffer1;
					// After the swap, buffer1's position is the end of the compressed payload,
					// which the length below relies on.
					buffer1 = buffer2;
					buffer2 = tmp;
					buffer2.clear();					
				} catch (IOException e) {
					throw new LocalDisconnectException(6, new UnlocalizedMsg(e.getMessage()), e);
				}
			}
			
			// Calculate the amount of padding needed
			int payloadLength = buffer1.position() - 5;
			int padLength = getPadLength(payloadLength);
			int packetLength = 1 + payloadLength + padLength;
			
			// Write out packet and padding length
			buffer1.putInt(0, packetLength);
			buffer1.put(4, (byte)padLength);
			
			// Fill in padding with random values
			byte[] randomBuffer = new byte[padLength];
			random.nextBytes(randomBuffer);
			buffer1.put(randomBuffer);
			
			// Perform the HMAC over unencrypted packet
			byte[] macBuffer = null;
			if (mac != null) {
				buffer1.flip();
				
				// Run over sequence number and unencrypted packet
				mac.update(sequenceNumber);
				mac.update(buffer1);
				macBuffer = mac.doFinal();
			}
			
			// Advances for every packet, whether or not a MAC is in use.
			sequenceNumber += 1;
			
			// Encrypt the entire packet
			if (cipher != null) {
				buffer1.flip();
				// The output is limited to the input size, so the ciphertext occupies exactly the
				// packet length.
				buffer2.limit(buffer1.limit());
				cipher.update(buffer1, buffer2);
								
				// switch buffer1 and buffer2 references
				final ByteBuffer tmp = buffer1;
				buffer1 = buffer2;
				buffer2 = tmp;
				buffer2.clear();					
			}
			
			// Append mac after the packet of data
			if (macBuffer != null) {
				// Raise the limit just enough for the MAC, so the final flip covers the packet
				// plus the MAC.
				buffer1.limit(buffer1.limit() + macLength);
				buffer1.put(macBuffer, 0, macBuffer.length);
			}
			
			if (logger.isTraceEnabled()) {
				logger.trace("Wrote: " + message.getMessageName() + Logger.NEW_LINE + 
							 message.getTraceDescription());
			} else if (logger.isDebugEnabled()) {
				logger.debug("Wrote: " + message.getDebugDescription());
			}
			
			// The returned buffer is a field that the next write overwrites, so callers must
			// consume it first.
			buffer1.flip();
			return buffer1;
			
		} catch (SSHSecurityException e) {
			throw new LocalDisconnectException(10, e.getMsg(), e);
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		
		// Both buffers may still hold plaintext from the last packet.
		BufferUtils.zeroize(buffer1);
		BufferUtils.zeroize(buffer2);
	}
	
	/**
	 * Reads the buffer1 field at call time, so it follows the swaps done in write.
	 */
	private final InputStream buffer1InputStream = new InputStream() {
		public int read() throws IOException {
			int length = buffer1.remaining();
			if (length > 0) {
				return buffer1.get() & 0xFF;
			} else {
				return -1;
			}
		}
		
		public int read(byte[] b, int off, int len) throws IOException {
			int length = buffer1.remaining();
			if (length > 0) {
				if (length > len) {
					length = len;
				}
				buffer1.get(b, off, length);
				return length;
			} else {
				return -1;
			}
		}
	};

	/**
	 * Grows buffer2 on demand and reassigns the field, so write must re-read buffer2 afterward.
	 */
	private final OutputStream buffer2OutputStream = new OutputStream() {
		public void write(int b) throws IOException {
			buffer2 = ensureBufferCapacity(buffer2, buffer2.position() + 1);
			buffer2.put((byte) b);
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			buffer2 = ensureBufferCapacity(buffer2, buffer2.position() + len);
			buffer2.put(b, off, len);
		}
	};
}
