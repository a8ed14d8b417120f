/*
 * Holds the reply that lists extension names, made of a count and a RawLISTofSTR of the names. The
 * list's annotation expression "that.nStrings" links its length to the count field. getDetail
 * narrows the count to a byte, and debug output prints the count and then all names as one array.
 * Equality and hashing add both fields to the base class's equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for the reply data of the List Extensions request.
 */
@ReplyProtocol(OpCode.LIST_EXTENSIONS)
public class RawListExtensionsReply extends RawReply
{
    //<editor-fold desc="Members">
    @DETAIL
    public final int nStrings;

    @PAD8(24)
    private static final int pad = 0;

    /**
     * The expression reads nStrings from the same object, so nStrings has to match the number of
     * entries in strings. The constructor does not enforce this.
     */
    @LISTofSTR("that.nStrings")
    @NotNull
    public final RawLISTofSTR strings;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawListExtensionsReply(final int clientIndex, final long sequenceNumber, final int nStrings, @NotNull RawLISTofSTR strings)
    {
        super(clientIndex, sequenceNumber);

        this.nStrings = nStrings;
        // strings has to be non-null, because equals, hashCode and debugReplyData all dereference
        // it without a null check.
        this.strings = strings;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'Object'">
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawListExtensionsReply that = (RawListExtensionsReply)obj;

        // The list is compared with its own equals, so equality depends on the contents of
        // RawLISTofSTR and not on identity.
        return nStrings == that.nStrings && strings.equals(that.strings);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nStrings;
        result = 31 * result + strings.hashCode();
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.LIST_EXTENSIONS;
    }

    @Override
    public byte getDetail()
    {
        // The cast keeps only the low 8 bits: 300 strings give (byte)300 = 44, and 200 give -56.
        return (byte)nStrings;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // All names print as a single array entry whatever the verbosity, reading the strings
        // field of the RawLISTofSTR.
        t.array("names", strings.strings);
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("number of names", nStrings);
    }
    //</editor-fold>
}
