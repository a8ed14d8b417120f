/*
 * X11 forwarding request ("x11-req") that adds, after the base request name and flag: a
 * single-connection flag, an authentication protocol name, an authentication cookie and a screen
 * number. getPayloadSize, write and visitFields all use that one order. No reader exists, so an
 * incoming x11-req stays a plain ChannelRequestMessage.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class X11ChannelRequestMessage extends ChannelRequestMessage {

    private boolean singleConnection;
    private byte[] authenticationProtocol;
    private byte[] authenticationCookie;
    private int screenNumber;

    public X11ChannelRequestMessage(int recipientChannelId, boolean wantReply, boolean singleConnection, String authenticationProtocol, byte[] authenticationCookie, int screenNumber) {
        // Only the protocol name is converted from a String; the cookie is passed through as
        // bytes.
        this(recipientChannelId, wantReply, singleConnection, convertToBytes(authenticationProtocol), authenticationCookie, screenNumber);
    }

    public X11ChannelRequestMessage(int recipientChannelId, boolean wantReply, boolean singleConnection, byte[] authenticationProtocol, byte[] authenticationCookie, int screenNumber) {
        super(recipientChannelId, convertToBytes(X11_REQ), wantReply);
        this.singleConnection = singleConnection;
        this.authenticationProtocol = authenticationProtocol;
        this.authenticationCookie = authenticationCookie;
        this.screenNumber = screenNumber;
    }

    @Override
    public int getPayloadSize() {
        // One byte for the flag, two strings and 4 bytes for the screen number, in write order.
        return super.getPayloadSize() +
                1 + // boolean, singleConnection
                SshBuffer.getStringSize(authenticationProtocol) +
                SshBuffer.getStringSize(authenticationCookie) +
                4; // int, screenNumber
    }

    @Override
    public void write(SshBuffer buffer) {
        // This sequence has to match getPayloadSize so that the size estimate equals the bytes
        // written.
        super.write(buffer);
        buffer.putBoolean(singleConnection);
        buffer.putString(authenticationProtocol);
        buffer.putString(authenticationCookie);
        buffer.putInt(screenNumber);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        // All X11 fields are reported only at detail level 5 or higher, matching the base fields.
        if (level >= 5) {
            visitor.visit("single-connection", singleConnection);
            visitor.visit("x11-authentication-protocol", convertToString(authenticationProtocol));
            visitor.visit("x11-authentication-cookie", convertToString(authenticationCookie));
            visitor.visit("x11-screen-number", screenNumber);
        }
    }
}
