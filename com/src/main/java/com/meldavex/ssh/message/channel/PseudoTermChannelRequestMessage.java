/*
 * Pseudo-terminal request ("pty-req") that carries a terminal type, character and pixel
 * dimensions, and an encoded mode string. The size calculation, write and visitFields all handle
 * the fields in one order: type, width, height, pixel width, pixel height, modes. All six fields
 * are final and set once in the constructor.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class PseudoTermChannelRequestMessage extends ChannelRequestMessage {
    private final byte[] mTType;
    private final int    mWidth;
    private final int    mHeight;
    private final int    mWidthPixels;
    private final int    mHeightPixels;
    private final byte[] mModes;

    public PseudoTermChannelRequestMessage(int recipientChannelId,
            boolean wantReply,
            String ttype,
            int width,
            int height,
            int widthpix,
            int heightpix,
            String modes) {
        // Both the terminal type and the modes arrive as Strings and are stored as bytes for
        // writing.
        super(recipientChannelId, convertToBytes("pty-req"), wantReply);
        mTType          = convertToBytes(ttype);
        mWidth          = width;
        mHeight         = height;
        mWidthPixels    = widthpix;
        mHeightPixels   = heightpix;
        mModes          = convertToBytes(modes);
    }

    @Override
    public int getPayloadSize() {

        // Two strings plus four 4-byte ints. For example, the ints alone add 4 + 4 + 4 + 4 = 16
        // bytes after the base fields.
        return super.getPayloadSize()                        +
               SshBuffer.getStringSize(mTType) + 4 + 4 + 4 + 4 +
               SshBuffer.getStringSize(mModes);
    }

    @Override
    public void write(SshBuffer buffer) {
        // Write order has to match getPayloadSize and the order the peer parses.
        super.write(buffer);
        buffer.putString(mTType);
        buffer.putInt(mWidth);
        buffer.putInt(mHeight);
        buffer.putInt(mWidthPixels);
        buffer.putInt(mHeightPixels);
        buffer.putString(mModes);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        // All terminal fields are hidden below detail level 5, like the base fields.
        if (level >= 5) {
            visitor.visit("term", convertToString(mTType));
            visitor.visit("width", mWidth);
            visitor.visit("height", mHeight);
            visitor.visit("width-pixels", mWidthPixels);
            visitor.visit("height-pixels", mHeightPixels);
            visitor.visit("modes", convertToString(mModes));
        }
    }
}
