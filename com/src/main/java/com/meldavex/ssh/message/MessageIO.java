/*
 * Holds what the reader or writer of one direction must keep in step: the cipher, MAC and
 * compression switched in by the setters, the block size derived from the cipher, and the sequence
 * number that subclasses advance per packet. Each setter wipes the algorithm it replaces, and
 * clear() wipes those in use. reset() drops them all back to plaintext with the counter at zero.
 */
package com.meldavex.ssh.message;

import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.compression.Compression;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.security.CipherAlgorithm;
import com.meldavex.ssh.security.HMacAlgorithm;
import com.meldavex.ssh.util.BufferUtils;

import java.nio.ByteBuffer;

/**
 * State shared by the packet reader and writer of one direction of a session: the negotiated
 * cipher, MAC and compression, the cipher's block size and the packet sequence number
 * (RFC 4253 6).
 */
public abstract class MessageIO {

	/**
	 * Packets are padded to a multiple of the cipher block size, and of at least 8 bytes.
	 */
	private static final int MIN_BLOCK_SIZE = 8;

	protected final Session session;
	protected final Logger logger;

	/**
	 * null means no encryption; the same holds for mac and compression below.
	 */
	protected CipherAlgorithm cipher;
	protected HMacAlgorithm mac;
	protected Compression compression;
	protected int blockSize = MIN_BLOCK_SIZE;
	/**
	 * Counts every packet from the first one on, and is never reset by a key exchange; it wraps
	 * around after 2^32 packets.
	 */
	protected int sequenceNumber;

	protected MessageIO(Session session) {
		this.session = session;
		this.logger = session.getLogger();
	}

	public void setCipher(CipherAlgorithm cipher) {
		// Setting the same instance twice does not wipe it, so re-setting the current cipher keeps
		// its keys.
		if (this.cipher != null && this.cipher != cipher) {
			this.cipher.clear();
		}
		this.cipher = cipher;
		// A cipher with a 16-byte block gives 16, one reporting less than 8 gives 8, and null
		// gives 8.
		blockSize = (cipher != null) ? Math.max(MIN_BLOCK_SIZE, cipher.getBlockSize()) : MIN_BLOCK_SIZE;
	}

	public void setMac(HMacAlgorithm mac) {
		if (this.mac != null && this.mac != mac) {
			this.mac.clear();
		}
		this.mac = mac;
	}

	public void setCompression(Compression compression) {
		if (this.compression != null && this.compression != compression) {
			this.compression.clear();
		}
		this.compression = compression;
	}

	/**
	 * Wipes the key material and work buffers of the algorithms in use.
	 */
	public void clear() {
		if (cipher != null) {
			cipher.clear();
		}
		if (mac != null) {
			mac.clear();
		}
		if (compression != null) {
			compression.clear();
		}
	}

	/**
	 * Back to the state of a new connection: no cipher, MAC or compression.
	 */
	public void reset() {
		setCipher(null);
		setMac(null);
		setCompression(null);
		sequenceNumber = 0;
	}

	protected static ByteBuffer allocateByteBuffer(int capacity) {
		return ByteBuffer.allocate(capacity);
	}

	/**
	 * Returns buffer itself when it holds capacity bytes, else a larger buffer holding the bytes
	 * before buffer's position, at the same position. The old buffer is wiped.
	 */
	protected static ByteBuffer ensureBufferCapacity(ByteBuffer buffer, int capacity) {
		if (buffer.capacity() >= capacity) {
			return buffer;
		}
		// Grows to at least double. Capacity 8192 asked for 9000 becomes 16384, and asked for
		// 20000 becomes 20000.
		ByteBuffer larger = allocateByteBuffer(Math.max(capacity, buffer.capacity() * 2));
		// flip makes the bytes before the old position readable, so put copies exactly those and
		// leaves larger's position just after them.
		buffer.flip();
		larger.put(buffer);
		BufferUtils.zeroize(buffer);
		return larger;
	}
}
