/*
 * Value type for one alternate-server entry in the connection reply: a one-byte subset flag
 * annotated with XBoolean and a server name encoded as STR. equals and hashCode combine both
 * fields, with two null names counting as equal.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.STR;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public final class RawALTERNATE_SERVER
{
    /**
     * Stores both values unchanged; subset is not range-checked here, though its CARD8 tag gives a
     * wire range of 0 to 255.
     */
    public RawALTERNATE_SERVER(
            int subset,
            String name
        )
    {
        this.subset = subset;
        this.name = name;
    }

    @CARD8
    @ENUM(XBoolean.class)
    public final int subset;

    @STR(padOffset = 1)
    public final String name;

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final RawALTERNATE_SERVER that = (RawALTERNATE_SERVER) obj;
        return subset == that.subset &&
               (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode()
    {
        // Seeds with subset and mixes in the name hash with multiplier 31, using 0 for a null
        // name.
        int result = subset;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
