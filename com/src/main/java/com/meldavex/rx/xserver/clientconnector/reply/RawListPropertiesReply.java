/*
 * Describes the reply to a ListProperties request: a count, 22 bytes of padding and that many
 * property atoms, with the field order and annotations giving the wire layout. The constructor
 * stores the count and the array as given, without checking that they agree. equals and hashCode
 * cover both, and debugReplyData writes them into a ProtocolDebugBuilder.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *        → [CARD16] number of properties
 *              PAD[22]
 *        → [ATOM*] a list of property atoms
 *
 */
@ReplyProtocol
(
    OpCode.LIST_PROPERTIES
)
public class RawListPropertiesReply extends RawReply
{
    /** number of properties */
    @CARD16
    public final int nProperties;
    // Static, so it holds no per-reply data and stays out of equals and hashCode; only its
    // annotation places the padding between the count and the atom list.
    @PAD8(22)
    private static final int pad = 0;
    /** the actual property list */
    @OBJECT_ARRAY("that.nProperties")
    public final RawATOM[] properties;

    public RawListPropertiesReply(int clientIndex, long sequenceNumber, int nProperties, RawATOM[] properties)
    {
        super(clientIndex, sequenceNumber);
        this.nProperties = nProperties;
        this.properties = properties;
    }

    @Override
    public OpCode
    getMajorOpCode()
    {
        return OpCode.LIST_PROPERTIES;
    }

    @Override
    public boolean
    equals(@Nullable Object o)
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

        RawListPropertiesReply that = (RawListPropertiesReply) o;

        // Arrays.equals compares the atoms element by element, so two replies holding equal but
        // separate arrays are equal.
        return nProperties == that.nProperties && Arrays.equals(properties, that.properties);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nProperties;
        result = 31 * result + Arrays.hashCode(properties);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // The count is printed only when it disagrees with the array, e.g. nProperties 4 with 3
        // atoms; when they match, the atom list already shows it. properties must be non-null here
        // because its length is read.
        if(nProperties != properties.length)
        {
            t.decimal("number of properties", nProperties);
        }

        t.iteration("atoms", properties, new IArrayElementDebug()
        {
            @Override
            public void debugElement(int index, Object element)
            {
                ((RawATOM)element).debugString(t, Integer.toString(index));
            }
        });
    }
}
