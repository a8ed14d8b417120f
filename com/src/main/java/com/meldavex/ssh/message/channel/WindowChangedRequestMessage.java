/*
 * Window-change request that reports new character and pixel dimensions for the channel's
 * terminal. It writes the four ints after the base "window-change" request and flag. Its size,
 * write and visit steps all use the order width, height, pixel width, pixel height.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class WindowChangedRequestMessage extends ChannelRequestMessage {
    private final int    mWidth;
    private final int    mHeight;
    private final int    mWidthPixels;
    private final int    mHeightPixels;

    public WindowChangedRequestMessage(int recipientChannelId,
            boolean wantReply,
            int width,
            int height,
            int widthpix,
            int heightpix) {
        // Request name is fixed, so callers supply only the flag and the dimensions.
        super(recipientChannelId, convertToBytes("window-change"), wantReply);
        mWidth           = width;
        mHeight          = height;
        mWidthPixels     = widthpix;
        mHeightPixels    = heightpix;
    }

    @Override
    public int getPayloadSize() {
        // Four 4-byte ints, so 16 bytes are added to the base payload.
        return super.getPayloadSize() + 4 + 4 + 4 + 4;
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        // This order has to stay in step with getPayloadSize and visitFields.
        buffer.putInt(mWidth);
        buffer.putInt(mHeight);
        buffer.putInt(mWidthPixels);
        buffer.putInt(mHeightPixels);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        // Dimensions are reported only at detail level 5 or higher.
        if (level >= 5) {
            visitor.visit("width", mWidth);
            visitor.visit("height", mHeight);
            visitor.visit("width-pixels", mWidthPixels);
            visitor.visit("height-pixels", mHeightPixels);
        }
    }
}
