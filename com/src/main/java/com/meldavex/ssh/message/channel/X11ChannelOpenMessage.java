/*
 * X11 channel open (type "x11") that adds the originator address, as a string, and the originator
 * port after the base open fields. Write and read both handle the address first, then the port.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class X11ChannelOpenMessage extends ChannelOpenMessage {

    private byte[] originatorAddress;
    private int originatorPort;

    public X11ChannelOpenMessage(int senderChannelId, int initialWindowSize, int maxPacketSize, byte[] originatorAddress, int originatorPort) {
        // Channel type string is fixed; the superclass carries the window and packet limits.
        super("x11", senderChannelId, initialWindowSize, maxPacketSize);
        this.originatorAddress = originatorAddress;
        this.originatorPort = originatorPort;
    }

    /**
     * Address is stored as bytes and converted to a String on each call.
     */
    public String getOriginatorAddress() {
        return convertToString(originatorAddress);
    }

    public int getOriginatorPort() {
        return originatorPort;
    }

    @Override
    public int getPayloadSize() {
        // Address string plus 4 bytes for the port, in the order write uses.
        return super.getPayloadSize() +
                SshBuffer.getStringSize(originatorAddress) +
                4; // int, originatorPort
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(originatorAddress);
        buffer.putInt(originatorPort);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        visitor.visit("originator-address", convertToString(originatorAddress));
        visitor.visit("originator-port", originatorPort);
    }

    public static ChannelOpenMessage read(int senderChannelId, int initialWindowSize, int maxPacketSize, SshBuffer buffer) {
        // Left-to-right argument evaluation reads the address string before the port int, matching
        // write.
        return new X11ChannelOpenMessage(senderChannelId, initialWindowSize, maxPacketSize, buffer.getString(), buffer.getInt());
    }
}
