/*
 * Converts the reply to a list-hosts request between a raw reply, the plain wire body read and
 * written through XByteBuffer, and a compact stream handled by XEncodeBuffer and XDecodeBuffer.
 * The access control mode arrives in the header's detail byte and the host count in the body. Each
 * host then follows as a family, an address length and the address bytes. In the compact stream
 * the mode and each family are coded as enum values, the count goes through a per-client short
 * cache, and no pad bytes are sent. The sequence number and client index there come from the
 * forwarder's caches.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.reply.RawListHostsReply;
import com.meldavex.rx.xserver.dix.AccessControlMode;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListHostsReplyEnvelope extends XReplyEnvelope<RawListHostsReply> {
	/**
	 * On top of the 32 fixed bytes, adds 4 bytes per host for its family byte, pad byte and 2-byte
	 * length, then each address plus the padding XByteBuffer.pad gives for that address length.
	 */
	public static int getSize(RawListHostsReply reply) {
		int size = 32;
		size += 4 * reply.hosts.length;
		for (RawHOST element : reply.hosts) {
			size += element.address.length;
			size += XByteBuffer.pad(element.address.length);
		}
		return size;
	}
	public static ListHostsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int hostsListEnabled, int nHosts, RawHOST[] hosts) {
		RawListHostsReply reply = new RawListHostsReply(clientIndex, sequenceNumber, hostsListEnabled, nHosts, hosts);
		return new ListHostsReplyEnvelope(reply, serverIndex);
	}
	public static ListHostsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
		// the reply's detail byte holds the access control mode
		int hostsListEnabled = detail & 0xFF;
		int nHosts = buffer.getCARD16();
		buffer.skipPAD8(22);
		// The array is sized from the count just read; a count of zero gives an empty array and
		// the loop reads nothing more.
		RawHOST[] hosts = new RawHOST[nHosts];
		for (int i = 0; i < hosts.length; i++) {
			int family = buffer.getCARD8asInt();
			buffer.skipPAD8(1);
			int addrLen = buffer.getCARD16();
			byte[] address = new byte[addrLen];
			// The same true flag is passed by writeBody, so an address is read back in the form it
			// was written.
			buffer.getLISTofINT8(address, true);
			hosts[i] = new RawHOST(family, addrLen, address);
		}
		RawListHostsReply reply = new RawListHostsReply(clientIndex, sequenceNumber, hostsListEnabled, nHosts, hosts);
		return new ListHostsReplyEnvelope(reply, serverIndex);
	}
	public static void writeBody(RawListHostsReply response, XByteBuffer buffer) {
		// The count written comes from nHosts while the loop walks the hosts array, so the two
		// must agree for the body to be read back correctly.
		buffer.putCARD16(response.nHosts);
		buffer.putPAD8(22);
		for (int i = 0; i < response.hosts.length; i++) {
			buffer.putCARD8asInt(response.hosts[i].family);
			buffer.putPAD8(1);
			buffer.putCARD16(response.hosts[i].addrLen);
			buffer.putLISTofINT8(response.hosts[i].address, true);
		}
	}
	public static ListHostsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Mirrors encode step for step: the mode as an AccessControlMode value, the count through
		// the short cache, then each host's family, length and address.
		int hostsListEnabled = buffer.decodeENUMasInt(AccessControlMode.class);
		int nHosts = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListHostsReply.nHosts", 0, 4), 16, 4);
		RawHOST[] hosts = new RawHOST[nHosts];
		for (int i = 0; i < hosts.length; i++) {
			int family = buffer.decodeENUMasInt(ProtocolFamilyEnum.class);
			// The length is a plain CARD16 with no cache, and no pad byte is skipped after the
			// family, unlike the plain body.
			int addrLen = buffer.decodeCARD16();
			byte[] address = buffer.decodeLISTofINT8(addrLen);
			hosts[i] = new RawHOST(family, addrLen, address);
		}
		RawListHostsReply reply = new RawListHostsReply(clientCache.index, requestCache.sequenceNumber, hostsListEnabled, nHosts, hosts);
		return new ListHostsReplyEnvelope(reply, serverIndex);
	}
	public static void encode(RawListHostsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeENUMasInt(response.hostsListEnabled, AccessControlMode.class);
		// The key string and the 0, 4, 16, 4 arguments must equal those in decode so both sides
		// use the same cache and settings.
		buffer.encodeCARD16(response.nHosts, clientCache.responseCache.getShortCache("RawListHostsReply.nHosts", 0, 4), 16, 4);
		for (int i = 0; i < response.hosts.length; i++) {
			buffer.encodeENUMasInt(response.hosts[i].family, ProtocolFamilyEnum.class);
			buffer.encodeCARD16(response.hosts[i].addrLen);
			buffer.encodeLISTofINT8(response.hosts[i].address);
		}
	}

	public ListHostsReplyEnvelope(RawListHostsReply reply, int serverIndex) {
		super(reply, serverIndex);
	}
	@Override
	public int getSize() {
		return getSize(this.response);
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize() minus 8 covers the 2 count bytes, 22 pad bytes and every host entry the static
		// writeBody puts.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(this.response, buffer);
	}
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

	public final static IReplyFactory<RawListHostsReply> factory = new IReplyFactory<RawListHostsReply>() {
		@Override public OpCode getMajorOpCode() { return OpCode.LIST_HOSTS; }
		@Override public Enum getMinorOpCode() { return null; }
		@Override public ListHostsReplyEnvelope create(int serverIndex, RawListHostsReply reply) {
			return new ListHostsReplyEnvelope(reply, serverIndex);
		}
		@Override public ListHostsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			return ListHostsReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
		}
		@Override public ListHostsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return ListHostsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

}
