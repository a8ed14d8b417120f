/*
 * Converts a RandR GetOutputInfo reply between three forms: the raw reply object, the X wire body
 * in an XByteBuffer, and the compressed bit stream of XEncodeBuffer and XDecodeBuffer. The factory
 * maps the RANDR major opcode and the RRGetOutputInfo minor opcode to the static readBody and
 * decode, which build the raw reply and wrap it in an envelope. The instance writeBody and encode
 * go the other way. readBody and writeBody, like decode and encode, handle the fields in one fixed
 * order: timestamp, current CRTC, millimetre size, connection, subpixel order, five counts, then
 * the CRTC, mode and clone ids and the name. encode and decode share the timestamp cache held in
 * the client state, so both sides must handle the same replies in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RRConnection;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputInfoReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.render.structures.Subpixel;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope builder for the RandR GetOutputInfo reply.
 */
public final
class RRGetOutputInfoReplyEnvelope extends XReplyEnvelope<RawRRGetOutputInfoReply> {

	/**
	 * Lookup entry for callers that know the reply's major and minor opcode; each method only
	 * forwards to this class's constructor or its static methods.
	 */
	public static final IReplyFactory<RawRRGetOutputInfoReply> factory = new IReplyFactory<RawRRGetOutputInfoReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}

		@Override
		public Enum getMinorOpCode() {
			return RandROpCode.RRGetOutputInfo;
		}

		@Override
		public RRGetOutputInfoReplyEnvelope create(int serverIndex, RawRRGetOutputInfoReply reply) {
			return new RRGetOutputInfoReplyEnvelope(reply, serverIndex);
		}

		@Override
		public RRGetOutputInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			return RRGetOutputInfoReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
		}

		@Override
		public RRGetOutputInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RRGetOutputInfoReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	public
	RRGetOutputInfoReplyEnvelope(RawRRGetOutputInfoReply reply, int serverIndex) {
		super(reply, serverIndex);
	}

	/**
	 * Counts the whole reply in bytes: 36 fixed bytes, 4 for each CRTC, mode and clone id, then
	 * the name and the padding XByteBuffer.pad gives for its length. For example, 2 CRTCs, 3 modes
	 * and 1 clone give 36 + 8 + 12 + 4 = 60 bytes before the name. The sizes come from the array
	 * lengths, not from the count fields.
	 */
	public static
	int getSize(final RawRRGetOutputInfoReply reply) {
		int size = 36;

		size += 4 * reply.crtcs.length;		// crtcs
		size += 4 * reply.modes.length;		// modes
		size += 4 * reply.clones.length;	// clones

		size += reply.name.length;

		// Extra padding if necessary.
		size += XByteBuffer.pad(reply.name.length);
		return size;
	}

	@Override
	public
	int getSize() {
		return getSize(response);
	}

	/**
	 * Builds a reply from explicit values. The count arguments are stored as given and are not
	 * checked against the arrays. writeBody and encode write each count from its field but the
	 * entries from the array, so the two must match.
	 */
	public static
	RRGetOutputInfoReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
										int status, RawTIMESTAMP timestamp, RawCRTC currentConnectedCRTC,
										int widthMM, int heightMM, int connection, int subPixelOrder,
										int nCRTCs, int nModes, int nPreferredModes, int nClones, int nameSize,
										RawCRTC[] crtcs, RawMODE[] modes, RawOUTPUT[] clones, byte[] name) {
		RawRRGetOutputInfoReply reply = new RawRRGetOutputInfoReply(clientIndex, sequenceNumber, status, timestamp,
				currentConnectedCRTC, widthMM, heightMM, connection, subPixelOrder, nCRTCs,
				nModes, nPreferredModes, nClones, nameSize, crtcs, modes, clones, name);
		return new RRGetOutputInfoReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Reads from the timestamp onward. The status arrives in the header's detail byte and is
	 * masked with 0xFF, so values 128 to 255 stay positive. The length argument is not used,
	 * because every size comes from the counts read here.
	 */
	public static
	RRGetOutputInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber,
										  int length, XByteBuffer buffer) {
		int status = detail & 0xFF;
		int timestamp = buffer.getCARD32asInt();
		RawTIMESTAMP rtimestamp = new RawTIMESTAMP(timestamp);

		int crtc = buffer.getCARD32asInt();
		RawCRTC current_crtc = new RawCRTC(crtc);

		int mm_width = buffer.getCARD32asInt();

		int mm_height = buffer.getCARD32asInt();

		int connection = buffer.getCARD8asInt();

		int subpixel_order = buffer.getCARD8asInt();

		// The five CARD16 counts set how many ids and name bytes follow. A count of 0 yields an
		// empty array and reads nothing.
		int ncrtc = buffer.getCARD16();

		int nmode = buffer.getCARD16();

		int num_preferred = buffer.getCARD16();

		int nclone = buffer.getCARD16();

		int nameLength = buffer.getCARD16();

		// XID[]
		RawCRTC[] crtcsArray = new RawCRTC[ncrtc];
        // 21 entries is the switch point. Below it each id is read through getCARD32asInt. At or
        // above it all 4*n bytes are copied at once, and each id is rebuilt from four bytes in the
        // buffer's byte order. Both paths consume exactly 4 bytes per id.
        if ( crtcsArray.length < 21 ) {
            // small arrays: one CARD32 at a time
            for (int i=0; i<crtcsArray.length; i++) {
                int n = buffer.getCARD32asInt();
                crtcsArray[i] = new RawCRTC(n);
            }
        } else {
            // larger arrays: read in bulk and assemble by byte order
            int j=0;
            byte[] myBuf = new byte[crtcsArray.length * 4];
            buffer.get(myBuf);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<crtcsArray.length; i++) {
					// Little-endian puts the lowest byte first: bytes 01 00 40 00 give 0x00400001.
					int n = (myBuf[j++]&0xFF) | ((myBuf[j++]&0xFF)<<8) | ((myBuf[j++]&0xFF)<<16) | ((myBuf[j++]&0xFF)<<24);
					crtcsArray[i] = new RawCRTC(n);
				}
			}
			else {
				for (int i=0; i<crtcsArray.length; i++) {
					// Big-endian puts the highest byte first, so the same bytes 01 00 40 00 give
					// 0x01004000.
					int n = ((myBuf[j++]&0xFF)<<24) | ((myBuf[j++]&0xFF)<<16) | ((myBuf[j++]&0xFF)<<8) | (myBuf[j++]&0xFF);
					crtcsArray[i] = new RawCRTC(n);
				}
			}
        }

		// XID[]
		RawMODE[] modesArray = new RawMODE[nmode];
        // Same size split and byte assembly as the CRTC list, here for mode ids.
        if ( modesArray.length < 21 ) {
            // small arrays: one CARD32 at a time
            for (int i=0; i<modesArray.length; i++) {
                int n = buffer.getCARD32asInt();
                modesArray[i] = new RawMODE(n);
            }
        } else {
            // larger arrays: read in bulk and assemble by byte order
            int j=0;
            byte[] myBuf = new byte[modesArray.length * 4];
            buffer.get(myBuf);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<modesArray.length; i++) {
					int n = (myBuf[j++]&0xFF) | ((myBuf[j++]&0xFF)<<8) | ((myBuf[j++]&0xFF)<<16) | ((myBuf[j++]&0xFF)<<24);
					modesArray[i] = new RawMODE(n);
				}
			}
			else {
				for (int i=0; i<modesArray.length; i++) {
					int n = ((myBuf[j++]&0xFF)<<24) | ((myBuf[j++]&0xFF)<<16) | ((myBuf[j++]&0xFF)<<8) | (myBuf[j++]&0xFF);
					modesArray[i] = new RawMODE(n);
				}
			}
        }

		// XID[]
		RawOUTPUT[] clonesArray = new RawOUTPUT[nclone];
        // Same scheme again for the clone output ids.
        if ( clonesArray.length < 21 ) {
            // small arrays: one CARD32 at a time
            for (int i=0; i<clonesArray.length; i++) {
                int n = buffer.getCARD32asInt();
                clonesArray[i] = new RawOUTPUT(n);
            }
        } else {
            // larger arrays: read in bulk and assemble by byte order
            int j=0;
            byte[] myBuf = new byte[clonesArray.length * 4];
            buffer.get(myBuf);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<clonesArray.length; i++) {
					int n = (myBuf[j++]&0xFF) | ((myBuf[j++]&0xFF)<<8) | ((myBuf[j++]&0xFF)<<16) | ((myBuf[j++]&0xFF)<<24);
					clonesArray[i] = new RawOUTPUT(n);
				}
			}
			else {
				for (int i=0; i<clonesArray.length; i++) {
					int n = ((myBuf[j++]&0xFF)<<24) | ((myBuf[j++]&0xFF)<<16) | ((myBuf[j++]&0xFF)<<8) | (myBuf[j++]&0xFF);
					clonesArray[i] = new RawOUTPUT(n);
				}
			}
        }

		// The name is read last and sized by nameLength. The true flag matches the one writeBody
		// passes to putLISTofINT8.
		byte [] name = new byte[nameLength];
		buffer.getLISTofINT8(name, true);
        // The counts read from the stream are kept in the reply beside the arrays they sized.
        RawRRGetOutputInfoReply response = new RawRRGetOutputInfoReply(clientIndex, sequenceNumber, status, rtimestamp,
				current_crtc, mm_width, mm_height, connection, subpixel_order, ncrtc,
				nmode, num_preferred, nclone, nameLength, crtcsArray, modesArray, clonesArray, name);
		return new RRGetOutputInfoReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes in the same order readBody reads, starting at the timestamp. The status is not
	 * written here because readBody takes it from the detail byte.
	 */
	public static
	void writeBody(RawRRGetOutputInfoReply response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.timestamp.value);
		buffer.putCARD32asInt(response.currentConnectedCRTC.xid);
		buffer.putCARD32asInt(response.widthMM);
		buffer.putCARD32asInt(response.heightMM);
		buffer.putCARD8asInt(response.connection);
		buffer.putCARD8asInt(response.subPixelOrder);
		// These counts come from the count fields, while the lists below are sized by the array
		// lengths.
		buffer.putCARD16(response.nCRTCs);
		buffer.putCARD16(response.nModes);
		buffer.putCARD16(response.nPreferredModes);
		buffer.putCARD16(response.nClones);
		buffer.putCARD16(response.nameSize);

        // XID[]
		if ( response.crtcs.length < 21 ) {
            // small arrays: one CARD32 at a time
            for (int i=0; i<response.crtcs.length; i++) {
                buffer.putCARD32asInt(response.crtcs[i].xid);
            }
        } else {
            // larger arrays: assemble by byte order and write in bulk
            int j=0;
            byte[] myBuf = new byte[response.crtcs.length * 4];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<response.crtcs.length; i++) {
					// Each shift followed by a cast to byte keeps bits 0-7, 8-15, 16-23 and 24-31
					// in turn, so 0x00400001 becomes 01 00 40 00.
					myBuf[j++] = (byte)response.crtcs[i].xid;
					myBuf[j++] = (byte)(response.crtcs[i].xid >> 8);
					myBuf[j++] = (byte)(response.crtcs[i].xid >> 16);
					myBuf[j++] = (byte)(response.crtcs[i].xid >> 24);
				}
			}
			else {
				for (int i=0; i<response.crtcs.length; i++) {
					// Big-endian reverses the order, so 0x00400001 becomes 00 40 00 01.
					myBuf[j++] = (byte)(response.crtcs[i].xid >> 24);
					myBuf[j++] = (byte)(response.crtcs[i].xid >> 16);
					myBuf[j++] = (byte)(response.crtcs[i].xid >> 8);
					myBuf[j++] = (byte)response.crtcs[i].xid;
				}
			}
            buffer.put(myBuf);
        }

        // XID[]
		if ( response.modes.length < 21 ) {
            // small arrays: one CARD32 at a time
            for (int i=0; i<response.modes.length; i++) {
                buffer.putCARD32asInt(response.modes[i].xid);
            }
        } else {
            // larger arrays: assemble by byte order and write in bulk
            int j=0;
            byte[] myBuf = new byte[response.modes.length * 4];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<response.modes.length; i++) {
					myBuf[j++] = (byte)response.modes[i].xid;
					myBuf[j++] = (byte)(response.modes[i].xid >> 8);
					myBuf[j++] = (byte)(response.modes[i].xid >> 16);
					myBuf[j++] = (byte)(response.modes[i].xid >> 24);
				}
			}
			else {
				for (int i=0; i<response.modes.length; i++) {
					myBuf[j++] = (byte)(response.modes[i].xid >> 24);
					myBuf[j++] = (byte)(response.modes[i].xid >> 16);
					myBuf[j++] = (byte)(response.modes[i].xid >> 8);
					myBuf[j++] = (byte)response.modes[i].xid;
				}
			}
            buffer.put(myBuf);
        }

        // XID[]
		if ( response.clones.length < 21 ) {
            // small arrays: one CARD32 at a time
            for (int i=0; i<response.clones.length; i++) {
                buffer.putCARD32asInt(response.clones[i].xid);
            }
        } else {
            // larger arrays: assemble by byte order and write in bulk
            int j=0;
            byte[] myBuf = new byte[response.clones.length * 4];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i=0; i<response.clones.length; i++) {
					myBuf[j++] = (byte)response.clones[i].xid;
					myBuf[j++] = (byte)(response.clones[i].xid >> 8);
					myBuf[j++] = (byte)(response.clones[i].xid >> 16);
					myBuf[j++] = (byte)(response.clones[i].xid >> 24);
				}
			}
			else {
				for (int i=0; i<response.clones.length; i++) {
					myBuf[j++] = (byte)(response.clones[i].xid >> 24);
					myBuf[j++] = (byte)(response.clones[i].xid >> 16);
					myBuf[j++] = (byte)(response.clones[i].xid >> 8);
					myBuf[j++] = (byte)response.clones[i].xid;
				}
			}
            buffer.put(myBuf);
        }

		// LISTofINT8
		buffer.putLISTofINT8(response.name, true);
	}

	/**
	 * Reverses encode field by field. A change to one must be made to the other, or every later
	 * bit is read out of place. The client index and sequence number come from the caches rather
	 * than the stream, since encode does not send them.
	 */
	public static
	RRGetOutputInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int status = buffer.decodeENUMasInt(ConfigStatusType.class);

		// The timestamp goes through the shared timestamp cache with 32 bits. decode sees the
		// cache state encode had only when both sides handle replies in the same order.
		int timestamp = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP rtimestamp = new RawTIMESTAMP(timestamp);

		int crtc = 0;
		// A 1 flag bit means a full 32-bit id follows. A 0 means 29 bits, the form encode picks
		// when the top three bits are clear.
		if (buffer.readLowOrderNBits(1) == 0x1)
			crtc = buffer.decodeCARD32asInt(32);
		else
			crtc = buffer.decodeCARD32asInt(29);
		RawCRTC current_crtc = new RawCRTC(crtc);

		int mm_width = buffer.decodeCARD32asInt();

		int mm_height = buffer.decodeCARD32asInt();

		int connection = buffer.decodeENUMasInt(RRConnection.class);

		int subpixel_order = buffer.decodeENUMasInt(Subpixel.class);

		int ncrtc = buffer.decodeCARD16();

		int nmode = buffer.decodeCARD16();

		int num_preferred = buffer.decodeCARD16();

		int nclone = buffer.decodeCARD16();

		int nameLength = buffer.decodeCARD16();

		// XID[] crtcs
		RawCRTC[] crtcsArray = new RawCRTC[ncrtc];
		// Each CRTC, mode and clone id carries its own flag bit and is decoded like the current
		// CRTC.
		for (int i=0; i<crtcsArray.length; i++) {
			int n = 0;
			if (buffer.readLowOrderNBits(1) == 0x1)
				n = buffer.decodeCARD32asInt(32);
			else
				n = buffer.decodeCARD32asInt(29);
			crtcsArray[i] = new RawCRTC(n);
		}

		// XID[] modes
		RawMODE[] modesArray = new RawMODE[nmode];
		for (int i=0; i<modesArray.length; i++) {
			int n = 0;
			if (buffer.readLowOrderNBits(1) == 0x1)
				n = buffer.decodeCARD32asInt(32);
			else
				n = buffer.decodeCARD32asInt(29);
			modesArray[i] = new RawMODE(n);
		}

		// XID[] clones
		RawOUTPUT[] clonesArray = new RawOUTPUT[nclone];
		for (int i=0; i<clonesArray.length; i++) {
			int n = 0;
			if (buffer.readLowOrderNBits(1) == 0x1)
				n = buffer.decodeCARD32asInt(32);
			else
				n = buffer.decodeCARD32asInt(29);
			clonesArray[i] = new RawOUTPUT(n);
		}

		// decodeLISTofINT8 is given the count decoded above as the number of bytes to read.
		byte [] name = buffer.decodeLISTofINT8(nameLength);

		RawRRGetOutputInfoReply response = new RawRRGetOutputInfoReply(clientCache.index, requestCache.sequenceNumber, status,rtimestamp,
				current_crtc, mm_width, mm_height, connection, subpixel_order, ncrtc,
				nmode, num_preferred, nclone, nameLength, crtcsArray, modesArray, clonesArray, name);
		return new RRGetOutputInfoReplyEnvelope(response, serverIndex);
	}

	/**
	 * Writes the compressed form in the order decode reads it. The sequence number and client
	 * index are not written; decode recovers them from its caches.
	 */
	public static
	void encode(RawRRGetOutputInfoReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeENUMasInt(response.status, ConfigStatusType.class);

		buffer.encodeCARD32asInt(response.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);

		// one flag bit: full 32-bit id if any of the top 3 bits is set, else 29 bits
		if ((response.currentConnectedCRTC.xid & 0xe0000000) != 0) {
			// For example, 0xA0000001 has a top bit set and takes the flag plus 32 bits, while
			// 0x00400001 goes to the else branch with 29 bits.
			buffer.writeLowOrderNBits(0x1, 1);
			buffer.encodeCARD32asInt(response.currentConnectedCRTC.xid, 32);
		}
		else {
			buffer.writeLowOrderNBits(0x0, 1);
			buffer.encodeCARD32asInt(response.currentConnectedCRTC.xid, 29);
		}

		buffer.encodeCARD32asInt(response.widthMM);

		buffer.encodeCARD32asInt(response.heightMM);

		buffer.encodeENUMasInt(response.connection, RRConnection.class);

		buffer.encodeENUMasInt(response.subPixelOrder, Subpixel.class);

		buffer.encodeCARD16(response.nCRTCs);

		buffer.encodeCARD16(response.nModes);

		buffer.encodeCARD16(response.nPreferredModes);

		buffer.encodeCARD16(response.nClones);

		// nameSize tells decode how many name bytes to read, so it must equal name.length.
		buffer.encodeCARD16(response.nameSize);

		// XID[] crtcs
		for (int i=0; i<response.crtcs.length; i++) {
			if ((response.crtcs[i].xid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(0x1, 1);
				buffer.encodeCARD32asInt(response.crtcs[i].xid, 32);
			}
			else {
				buffer.writeLowOrderNBits(0x0, 1);
				buffer.encodeCARD32asInt(response.crtcs[i].xid, 29);
			}
		}

		// XID[] modes
		for (int i=0; i<response.modes.length; i++) {
			if ((response.modes[i].xid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(0x1, 1);
				buffer.encodeCARD32asInt(response.modes[i].xid, 32);
			}
			else {
				buffer.writeLowOrderNBits(0x0, 1);
				buffer.encodeCARD32asInt(response.modes[i].xid, 29);
			}
		}

		// XID[] clones
		for (int i=0; i<response.clones.length; i++) {
			if ((response.clones[i].xid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(0x1, 1);
				buffer.encodeCARD32asInt(response.clones[i].xid, 32);
			}
			else {
				buffer.writeLowOrderNBits(0x0, 1);
				buffer.encodeCARD32asInt(response.clones[i].xid, 29);
			}
		}

		// LISTofINT8
		buffer.encodeLISTofINT8(response.name);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves getSize() minus 8 bytes. writeBody begins at the timestamp, and getSize counts
		// 8 bytes before it that are not written here.
		XByteBuffer buffer = output.need(getSize()-8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
