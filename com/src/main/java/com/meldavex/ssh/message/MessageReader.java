/*
 * readBuffer collects raw socket bytes between calls, packetBuffer receives the decrypted packet,
 * and payloadBuffer receives the decompressed payload when compression is on. read() alternates
 * between readMessage() and the channel. readMessage() remembers a half-read packet through
 * packetLength, so the first block is decrypted only once even when the rest arrives over several
 * calls. Each accepted packet advances the sequence number fed to the MAC. Protocol, MAC,
 * compression and I/O failures all leave read() as a LocalDisconnectException carrying a
 * disconnect reason.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.MessageDigest;

/**
 * Reads incoming binary packets (RFC 4253 6): decrypts the first block to learn the packet length,
 * decrypts the rest, checks the MAC, decompresses the payload and hands it to the parser of its
 * message category.
 */
public class MessageReader extends MessageIO {

	private static final String RESOURCES = "com.meldavex.ssh.util.Resources";

	/**
	 * Packets of at least 35000 bytes must be accepted (RFC 4253 6.1); channels may ask for
	 * larger ones, so more is allowed.
	 */
	private static final int MAX_PACKET_LENGTH = 256 * 1024;

	private final MessageParser defaultParser = new DefaultMessageParser();
	/** Indexed by message category; a null entry falls back to the default parser. */
	private final MessageParser[] parsers = new MessageParser[Message.CATEGORY_LOCAL_EXTENSION + 1];

	/** Bytes as read from the socket, kept in write mode between calls. */
	private ByteBuffer readBuffer = allocateByteBuffer(8192);
	/** The decrypted packet, from packet_length on. */
	private ByteBuffer packetBuffer = allocateByteBuffer(8192);
	/** The decompressed payload. */
	private ByteBuffer payloadBuffer = allocateByteBuffer(8192);
	/** The length of the packet being read, or -1 before its first block is decrypted. */
	private int packetLength = -1;

	public MessageReader(Session session) {
		super(session);
	}

	/**
	 * messageCategory must be one of the CATEGORY_ constants. Passing a null parser restores the
	 * default parser for that category.
	 */
	public void setParserForCategory(int messageCategory, MessageParser parser) {
		parsers[messageCategory] = parser;
	}

	/**
	 * Reads the next message. A blocking channel is read until a whole message has come; for a
	 * non-blocking channel null is returned when the bytes at hand do not yet make a message.
	 */
	public Message read(SocketChannel channel) throws LocalDisconnectException {
		try {
			for (;;) {
				// Tried before reading, because bytes left over from the previous call may already
				// hold a whole packet.
				Message message = readMessage();
				if (message != null) {
					return message;
				}
				// Doubles the buffer when less than one block of free space is left, so the read
				// below has room for at least a block.
				if (readBuffer.remaining() < blockSize) {
					readBuffer = ensureBufferCapacity(readBuffer, readBuffer.capacity() * 2);
				}
				int count = channel.read(readBuffer);
				// -1 means the peer closed the stream.
				if (count < 0) {
					throw new LocalDisconnectException(DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR,
							new LocalizedMsg(RESOURCES, "au"));
				}
				// A non-blocking channel with nothing to give returns null. The buffered bytes and
				// packetLength let the next call resume where this one stopped.
				if (count == 0 && !channel.isBlocking()) {
					return null;
				}
			}
		} catch (InvalidPacketException e) {
			// InvalidPacketException already carries its reason, for example
			// SSH_DISCONNECT_MAC_ERROR, and that reason is passed through; the other failures get
			// a fixed reason.
			throw new LocalDisconnectException(e.getCode(), e.getExceptionMsg(), e);
		} catch (SSHSecurityException e) {
			throw new LocalDisconnectException(DisconnectMessage.SSH_DISCONNECT_CONNECTION_LOST, e.getMsg(), e);
		} catch (BufferUnderflowException e) {
			throw new LocalDisconnectException(DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR,
					new LocalizedMsg(RESOURCES, "ar"), e);
		} catch (IOException e) {
			throw new LocalDisconnectException(DisconnectMessage.SSH_DISCONNECT_CONNECTION_LOST,
					new UnlocalizedMsg(e.getMessage()), e);
		}
	}

	/**
	 * Takes one message out of the bytes read so far, or returns null when they are not enough.
	 */
	private Message readMessage() throws InvalidPacketException, SSHSecurityException, LocalDisconnectException {
		// readBuffer is kept in write mode between calls. The flip here and the compact in finally
		// switch it to reading and back, dropping only what was consumed.
		readBuffer.flip();
		try {
			// Only the first block of a packet reveals its length, so that block is decrypted
			// alone, once per packet.
			if (packetLength < 0) {
				if (readBuffer.remaining() < blockSize) {
					return null;
				}
				packetBuffer.clear();
				decrypt(blockSize);
				// An absolute read at 0, which leaves packetBuffer's position after the block so
				// the rest is appended.
				packetLength = packetBuffer.getInt(0);
				// RFC 4253 6: the packet, with its length field, is a multiple of the block size.
				if (packetLength < 12 || packetLength > MAX_PACKET_LENGTH || (packetLength + 4) % blockSize != 0) {
					throw new InvalidPacketException(DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR,
							new LocalizedMsg(RESOURCES, "ar"));
				}
				packetBuffer = ensureBufferCapacity(packetBuffer, packetLength + 4);
			}

			int macLength = (mac != null) ? mac.getDigestLength() : 0;
			// Example: packetLength 60 with block size 16 leaves 64 - 16 = 48 bytes to decrypt.
			// With a 32-byte MAC, 80 bytes must be buffered before going on.
			int left = packetLength + 4 - packetBuffer.position();
			if (readBuffer.remaining() < left + macLength) {
				// Nothing more is consumed, so the next call sees packetLength set and resumes
				// here with the first block already decrypted.
				readBuffer = ensureReadCapacity(left + macLength);
				return null;
			}
			decrypt(left);
			packetBuffer.flip();

			if (mac != null) {
				// The MAC is over the sequence number and the unencrypted packet.
				mac.update(sequenceNumber);
				mac.update(packetBuffer.duplicate());
				byte[] expected = mac.doFinal();
				byte[] received = new byte[macLength];
				// The MAC follows the packet, unencrypted, in readBuffer, right after the bytes
				// decrypt() took.
				readBuffer.get(received);
				// MessageDigest.isEqual takes the same time wherever the bytes differ.
				if (!MessageDigest.isEqual(expected, received)) {
					throw new InvalidPacketException(DisconnectMessage.SSH_DISCONNECT_MAC_ERROR,
							new LocalizedMsg(RESOURCES, "at"));
				}
			}
			// Counted for every accepted packet, with or without a MAC. Java int overflow wraps it
			// negative, and update(int) still sends the right uint32 bits.
			sequenceNumber += 1;

			int padLength = packetBuffer.get(4) & 0xFF;
			// padding_length is the byte after packet_length. packetLength 28 with padding 10
			// leaves 28 - 10 - 1 = 17 payload bytes, starting at offset 5.
			int payloadLength = packetLength - padLength - 1;
			// RFC 4253 6 asks for at least 4 bytes of padding, and a payload needs at least its
			// message number byte.
			if (padLength < 4 || payloadLength < 1) {
				throw new InvalidPacketException(DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR,
						new LocalizedMsg(RESOURCES, "as"));
			}
			// Cleared before decompression and parsing, so a failure there leaves no half-read
			// packet behind.
			packetLength = -1;
			packetBuffer.position(5);
			packetBuffer.limit(5 + payloadLength);

			ByteBuffer payload = packetBuffer;
			if (compression != null) {
				payloadBuffer.clear();
				try {
					// The streams read packetBuffer from offset 5 up to the payload limit and
					// append to payloadBuffer, growing it as needed.
					compression.update(packetBufferInputStream, payloadBufferOutputStream);
				} catch (IOException e) {
					throw new InvalidPacketException(DisconnectMessage.SSH_DISCONNECT_COMPRESSION_ERROR,
							new UnlocalizedMsg(e.getMessage()));
				}
				payloadBuffer.flip();
				payload = payloadBuffer;
			}

			// & 0xFF turns the signed byte back into 0 to 255, so 200 stays 200 and lands in
			// CATEGORY_RESERVED.
			int type = payload.get() & 0xFF;
			MessageParser parser = parsers[Message.getMessageCategory(type)];
			if (parser == null) {
				parser = defaultParser;
			}
			Message message = parser.parseMessage(type, new SshBuffer(payload));

			if (logger.isTraceEnabled()) {
				logger.trace("Read: " + message.getMessageName() + Logger.NEW_LINE
						+ message.getTraceDescription());
			} else if (logger.isDebugEnabled()) {
				logger.debug("Read: " + message.getDebugDescription());
			}
			return message;
		} finally {
			// Runs on every exit, including null returns and exceptions, and moves the unread
			// remainder to the front.
			readBuffer.compact();
		}
	}

	/**
	 * Moves length bytes from readBuffer to packetBuffer, decrypting them when a cipher is in use.
	 */
	private void decrypt(int length) throws SSHSecurityException {
		// The limit is narrowed so the cipher or put takes exactly length bytes. It is then
		// restored so the bytes after them stay readable.
		int limit = readBuffer.limit();
		readBuffer.limit(readBuffer.position() + length);
		if (cipher != null) {
			cipher.update(readBuffer, packetBuffer);
		} else {
			packetBuffer.put(readBuffer);
		}
		readBuffer.limit(limit);
	}

	/**
	 * readBuffer is in read mode here and is compacted afterwards, so room is made for the bytes
	 * not read yet.
	 */
	private ByteBuffer ensureReadCapacity(int needed) {
		// Keeps one block of slack beyond needed, since the next packet's first block may arrive
		// together with this one.
		if (readBuffer.capacity() >= needed + blockSize) {
			return readBuffer;
		}
		// larger is returned in read mode (position 0, limit the copied count). readMessage's
		// finally then compacts the new field value, which puts it back in write mode.
		ByteBuffer larger = allocateByteBuffer(needed + blockSize);
		larger.put(readBuffer);
		larger.flip();
		BufferUtils.zeroize(readBuffer);
		return larger;
	}

	/**
	 * Also wipes the three buffers and empties readBuffer, so bytes not yet parsed are lost.
	 */
	@Override
	public void clear() {
		super.clear();
		BufferUtils.zeroize(readBuffer);
		BufferUtils.zeroize(packetBuffer);
		BufferUtils.zeroize(payloadBuffer);
		readBuffer.clear();
	}

	/**
	 * Drops unread bytes and any half-read packet. payloadBuffer needs no reset, because
	 * readMessage clears it before each use.
	 */
	@Override
	public void reset() {
		super.reset();
		readBuffer.clear();
		packetBuffer.clear();
		packetLength = -1;
	}

	private final InputStream packetBufferInputStream = new InputStream() {
		public int read() throws IOException {
			return packetBuffer.hasRemaining() ? packetBuffer.get() & 0xFF : -1;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			// Returns -1 once the payload up to the limit is used up, and also when len is 0.
			int length = Math.min(len, packetBuffer.remaining());
			if (length <= 0) {
				return -1;
			}
			packetBuffer.get(b, off, length);
			return length;
		}
	};

	/**
	 * Grows payloadBuffer on demand and reassigns the field.
	 */
	private final OutputStream payloadBufferOutputStream = new OutputStream() {
		public void write(int b) throws IOException {
			// ensureBufferCapacity may return a new buffer, so the field is reassigned before put.
			payloadBuffer = ensureBufferCapacity(payloadBuffer, payloadBuffer.position() + 1);
			payloadBuffer.put((byte) b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			payloadBuffer = ensureBufferCapacity(payloadBuffer, payloadBuffer.position() + len);
			payloadBuffer.put(b, off, len);
		}
	};
}
