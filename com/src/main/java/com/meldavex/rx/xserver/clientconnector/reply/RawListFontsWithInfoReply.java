/*
 * Models one reply of the font list-with-info exchange, in which nameLength decides the layout. A
 * positive nameLength is the condition for info, and a length of zero is the condition for the
 * @PAD8(52) marker. The @IF and @STRING8 expressions read nameLength from the same object, and the
 * class-level @SUPERCACHE groups opcode, length, nameLength and name. nameLength is also sent as
 * the detail byte. Debug output prints the name and passes info to its own debugString only when
 * the length is non-zero. Equality and hashing cover all three fields and accept nulls.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTwithINFO;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply data for the List Fonts With Info request.
 */
@ReplyProtocol(OpCode.LIST_FONTS_WITH_INFO)
@SUPERCACHE(@FIELDSET({"opcode", "length", "nameLength", "name"}))
public class RawListFontsWithInfoReply extends RawReply
{
    //<editor-fold desc="Members">
    @DETAIL
    public final int nameLength;

    // info has to be non-null whenever nameLength is non-zero, because debugReplyData then calls
    // info.debugString without a null check.
    @IF("that.nameLength > 0")
    public final RawFONTwithINFO info;

    // The string's length is taken from nameLength, so name and nameLength must agree when the
    // reply is built.
    @STRING8("that.nameLength")
    public final String name;


    // Unlike the other padding markers, this one is public and conditioned by @IF on a zero
    // length. Because it is static, it is not part of any instance.
    @IF("that.nameLength == 0")
    @PAD8(52)
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int pad = 0;

    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawListFontsWithInfoReply(final int clientIndex, final long sequence, final int nameLength, final RawFONTwithINFO info, final String name)
    {
        super(clientIndex, sequence);

        this.nameLength = nameLength;
        this.info = info;
        this.name = name;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'Object'">
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawListFontsWithInfoReply that = (RawListFontsWithInfoReply)obj;

        // Null info and null name each count as equal to null, so two zero-length replies with
        // both fields null compare equal.
        return nameLength == that.nameLength &&
               !(info != null ? !info.equals(that.info) : that.info != null) &&
               !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nameLength;
        // Null fields add 0, which keeps the hash consistent with the null handling in equals.
        result = 31 * result + (info != null ? info.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.LIST_FONTS_WITH_INFO;
    }

    @Override
    public byte getDetail()
    {
        // Only the low 8 bits survive: a nameLength of 260 produces detail 4.
        return (byte)nameLength;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // Every non-zero length, including a negative one, takes this branch, while the @IF on
        // info tests for > 0.
        if (nameLength != 0)
        {
            t.description("name", name);
            info.debugString(t);
        }
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("length of name", nameLength);
    }
    //</editor-fold>
}
