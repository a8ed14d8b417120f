/*
 * Reply to QueryTree: the root and parent windows, the child count as a 16-bit field, 14 pad
 * bytes, then the child window list. The count and the list are separate values, and nothing here
 * ties nChildren to childIDList.length. Debug output prints the root, the parent, the count and
 * then each child.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.QUERY_TREE)
public class RawQueryTreeReply extends RawReply {
    public final RawWINDOW root;

    public final RawWINDOW parent;

    /**
     * CARD16 on the wire, so counts above 65535 cannot be expressed even though an int is used.
     */
    @CARD16
    public final int nChildren;

    @PAD8(14)
    private static final int pad = 0;

    public final RawWINDOW[] childIDList;

    public RawQueryTreeReply(int clientIndex, long sequence, RawWINDOW root, RawWINDOW parent, int nChildren, RawWINDOW[] childIDList) {
        super(clientIndex, sequence);
        this.root = root;
        this.parent = parent;
        this.nChildren = nChildren;
        this.childIDList = childIDList;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.QUERY_TREE;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // root and parent must be non-null here, unlike in equals and hashCode.
        root.debugString(t, "root");
        parent.debugString(t, "parent");
        t.decimal("n-children", nChildren);
        // Children print in array order, after the count.
        t.iteration("child-idlist", childIDList, null);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawQueryTreeReply that = (RawQueryTreeReply) o;

        // Child order matters: the same windows listed in a different order make the replies
        // unequal.
        return Objects.equals(root, that.root)
                && Objects.equals(parent, that.parent)
                && nChildren == that.nChildren
                && Arrays.equals(childIDList, that.childIDList);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Objects.hashCode(root);
        result = 31 * result + Objects.hashCode(parent);
        result = 31 * result + nChildren;
        // Arrays.hashCode uses each RawWINDOW's hashCode, in order.
        result = 31 * result + Arrays.hashCode(childIDList);
        return result;
    }
}
