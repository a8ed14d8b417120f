/*
 * Carries the host access list reply. It holds the access control mode in the detail slot, a host
 * count annotated @CARD16, and an array of RawHOST entries whose length expression reads nHosts.
 * The constructor stores all three values without checking that nHosts equals hosts.length. Debug
 * output shows the mode by name, then the array's length, and lists each host only in verbose
 * mode. equals compares the array element by element through Arrays.equals, and hashCode uses
 * Arrays.hashCode so that the two stay consistent.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.AccessControlMode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reply data for the List Hosts request.
 */
@ReplyProtocol(OpCode.LIST_HOSTS)
public class RawListHostsReply extends RawReply
{
    //<editor-fold desc="Members">
    @DETAIL
    @ENUM(AccessControlMode.class)
    public final int hostsListEnabled;

    @BLOCKSIZE(4)
    @CARD16
    public final int nHosts;

    @PAD8(22)
    private static final int pad = 0;

    /**
     * The "that.nHosts" expression ties the array length to nHosts on the same object.
     */
    @OBJECT_ARRAY("that.nHosts")
    public final RawHOST[] hosts;
    //</editor-fold>

    //<editor-fold desc="Construction">
    public RawListHostsReply(final int clientIndex, final long sequenceNumber, final int hostsListEnabled, final int nHosts, final RawHOST[] hosts)
    {
        super(clientIndex, sequenceNumber);

        this.hostsListEnabled = hostsListEnabled;
        this.nHosts = nHosts;
        this.hosts = hosts;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'Object'">
    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawListHostsReply that = (RawListHostsReply)obj;

        // Arrays.equals compares the hosts through their own equals and treats two null arrays as
        // equal, instead of comparing array identity.
        return hostsListEnabled == that.hostsListEnabled &&
               nHosts == that.nHosts &&
               Arrays.equals(hosts, that.hosts);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + hostsListEnabled;
        result = 31 * result + nHosts;
        // Arrays.hashCode returns 0 for a null array and hashes the elements otherwise, matching
        // Arrays.equals in equals.
        result = 31 * result + Arrays.hashCode(hosts);
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Implementation Of 'RawReply'">
    @Override
    public OpCode getMajorOpCode()
    {
        return OpCode.LIST_HOSTS;
    }

    @Override
    public byte getDetail()
    {
        // The mode is narrowed to a byte, so only its low 8 bits are sent as the detail.
        return (byte)hostsListEnabled;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        // The count printed is hosts.length, not nHosts, so it shows the actual array size. This
        // call also requires hosts to be non-null.
        t.decimal("number of hosts", hosts.length);
        if (t.isVerbose())
        {
            for (RawHOST host : hosts)
            {
                // Each host formats itself, so the host layout lives in RawHOST.
                host.debugString(t);
            }
        }
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t)
    {
        t.enumeration("mode", hostsListEnabled, AccessControlMode.class);
    }
    //</editor-fold>
}
