/*
 * Holds the reply to a LookupColor request: the exact RGB of the named color and the RGB the
 * device will use for drawing, each component a CARD16, then 12 bytes of padding. All six values
 * are set once in the constructor. Besides the inherited fields, they are the only values that
 * take part in equals and hashCode. debugReplyData prints them in hex, exact triple first,
 * matching the wire order.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  → exact-red  CARD16
 *  → exact-green   CARD16
 *  → exact-blue    CARD16
 *  → visual-red    CARD16
 *  → visual-green  CARD16
 *  → visual-blue   CARD16
 *
 */
@ReplyProtocol(OpCode.LOOKUP_COLOR)
public class RawLookupColorReply extends RawReply
{
    /** exact RGB value of color */
    @CARD16
    @BLOCKSIZE(9)
    public final int exactRed;

    @CARD16
    @BLOCKSIZE(9)
    public final int exactGreen;

    @CARD16
    @BLOCKSIZE(9)
    public final int exactBlue;

    /** best RGB value of a device to be used for drawing operations */
    @CARD16
    @BLOCKSIZE(5)
    public final int visualRed;

    @CARD16
    @BLOCKSIZE(5)
    public final int visualGreen;

    @CARD16
    @BLOCKSIZE(5)
    public final int visualBlue;

    /**
     * Static, so it adds no instance state; its annotation reserves the 12 trailing bytes after
     * the six CARD16 values.
     */
    @PAD8(12)
    private static final int pad = 0;

    /**
     * Arguments follow wire order: exact red, green, blue, then visual red, green, blue. Swapping
     * two of these ints still compiles, so callers must keep this order.
     */
    public RawLookupColorReply(int clientIndex, long sequenceNumber, int exactRed, int exactGreen, int exactBlue, int visualRed, int visualGreen, int visualBlue)
    {
        super(clientIndex, sequenceNumber);
        this.exactRed = exactRed;
        this.exactGreen = exactGreen;
        this.exactBlue = exactBlue;
        this.visualRed = visualRed;
        this.visualGreen = visualGreen;
        this.visualBlue = visualBlue;
    }

    @Override
    public OpCode getMajorOpCode()
    {
        // Returns the same opcode the ReplyProtocol annotation names; the two must be kept in
        // step.
        return OpCode.LOOKUP_COLOR;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }
        if(!super.equals(o))
        {
            return false;
        }

        RawLookupColorReply that = (RawLookupColorReply) o;

        return exactBlue == that.exactBlue && exactGreen == that.exactGreen && exactRed == that.exactRed && visualBlue == that.visualBlue && visualGreen == that.visualGreen && visualRed == that.visualRed;
    }

    @Override
    public int hashCode()
    {
        // Each step multiplies by 31 before adding the next component, so swapping, say, exact red
        // and exact green changes the hash even though the sum stays the same.
        int result = super.hashCode();
        result = 31 * result + exactRed;
        result = 31 * result + exactGreen;
        result = 31 * result + exactBlue;
        result = 31 * result + visualRed;
        result = 31 * result + visualGreen;
        result = 31 * result + visualBlue;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.hexShort("exact red", exactRed);
        t.hexShort("exact green", exactGreen);
        t.hexShort("exact blue", exactBlue);

        t.hexShort("visual red", visualRed);
        t.hexShort("visual green", visualGreen);
        t.hexShort("visual blue", visualBlue);
    }
}
