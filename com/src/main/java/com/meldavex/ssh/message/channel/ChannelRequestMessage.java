/*
 * Models a channel request (type 98) that names a request and carries a want-reply flag.
 * Subclasses add their own fields after these two: each calls super.write first and adds its own
 * bytes to super.getPayloadSize. The static read method parses the channel id, request name and
 * flag. Only "exit-status" is then handed to a specialised reader.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class ChannelRequestMessage extends ChannelMessage {

    public static final String BREAK = "break";
    public static final String EXIT_STATUS = "exit-status";
    public static final String ENV = "env";
    public static final String X11_REQ = "x11-req";

    /**
     * Request name kept as raw bytes exactly as written to or read from the wire. getRequest
     * converts it on each call.
     */
    private byte[] request;
    private boolean wantReply;

    public ChannelRequestMessage(int recipientChannelId, byte[] request, boolean wantReply) {
        super(98, recipientChannelId);
        this.request = request;
        this.wantReply = wantReply;
    }

    public String getRequest() {
        return convertToString(request);
    }

    public boolean isWantReply() {
        return wantReply;
    }

    @Override
    public int getPayloadSize() {
        // Size has to follow write: the base fields, then the request string, then one byte for
        // the flag.
        return super.getPayloadSize() +
                SshBuffer.getStringSize(request) +
                1; // boolean, wantReply
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(request);
        buffer.putBoolean(wantReply);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        // Request name and flag are reported only at detail level 5 or higher.
        if (level >= 5) {
            visitor.visit("request", convertToString(request));
            visitor.visit("want-reply", wantReply);
        }
    }

    /**
     * The message type has already been consumed, so the buffer starts at the recipient channel
     * id.
     */
    public static ChannelRequestMessage read(SshBuffer buffer) {
        int recipientChannelId = buffer.getInt();
        byte[] rawRequest = buffer.getString();
        String request = convertToString(rawRequest);
        boolean wantReply = buffer.getBoolean();

        // For exit-status the flag just read is dropped, because that subclass always uses false.
        // Every other name returns a base message, and any data after the flag is not consumed
        // here.
        if (request.equals(EXIT_STATUS)) {
            return ExitStatusChannelRequestMessage.read(recipientChannelId, buffer);
        }

        return new ChannelRequestMessage(recipientChannelId, rawRequest, wantReply);
    }
}
