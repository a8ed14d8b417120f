/*
 * Holds the nine decoded arguments of an XkbLatchLockState request, all plain ints: the device
 * spec, modifier lock and latch masks with their affect masks, and the group lock and latch values
 * with their flags. createRealRequest turns them into the request the server executes for the
 * client, traceExtensionRequestData writes them in declaration order, and equals with hashCode
 * compare them. No isQuery override appears, so the inherited answer applies.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbLatchLockStateRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbLatchLockState request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbLatchLockStateRequest extends RawExtensionRequest<XKeyboardOpCode> {

    /**
     * Unlike the other Xkb requests here, the device spec is a bare CARD16 int rather than a
     * RawDEVICE_SPEC, so it is traced as a decimal and compared with ==.
     */
    @CARD16 public final int deviceSpec;

    /**
     * Each affect mask is stored next to the mask it pairs with; nothing here applies one to the
     * other.
     */
    @CARD8 public final int affectModLocks;

    @CARD8 public final int modLocks;

    /**
     * Raw int traced through XBoolean; groupLock is kept even when this flag is zero.
     */
    @CARD8 @ENUM(XBoolean.class) public final int lockGroup;

    @CARD8 public final int groupLock;

    @CARD8 public final int affectModLatches;

    @CARD8 public final int modLatches;

    @CARD8 @ENUM(XBoolean.class) public final int latchGroup;

    /**
     * groupLatch is marked 16-bit while groupLock is 8-bit; both are held in ints, so neither
     * wraps on storage.
     */
    @CARD16 public final int groupLatch;

    /**
     * Arguments are stored unchanged with no range checks; opcodes X_KEYBOARD and
     * XkbLatchLockState are fixed.
     */
    public RawXkbLatchLockStateRequest(int clientIndex, long sequenceNumber, int deviceSpec, int affectModLocks, int modLocks, int lockGroup, int groupLock, int affectModLatches, int modLatches, int latchGroup, int groupLatch) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbLatchLockState, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.affectModLocks = affectModLocks;
        this.modLocks = modLocks;
        this.lockGroup = lockGroup;
        this.groupLock = groupLock;
        this.affectModLatches = affectModLatches;
        this.modLatches = modLatches;
        this.latchGroup = latchGroup;
        this.groupLatch = groupLatch;
    }

    @NotNull
    @Override
    public XkbLatchLockStateRequest createRealRequest(Client client) {
        return new XkbLatchLockStateRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Masks print as decimals, not as named bits, so a modifier mask of 5 appears as 5.
        t.decimal("deviceSpec", deviceSpec);
        t.decimal("affectModLocks", affectModLocks);
        t.decimal("modLocks", modLocks);
        t.enumeration("lockGroup", lockGroup, XBoolean.class);
        t.decimal("groupLock", groupLock);
        t.decimal("affectModLatches", affectModLatches);
        t.decimal("modLatches", modLatches);
        t.enumeration("latchGroup", latchGroup, XBoolean.class);
        t.decimal("groupLatch", groupLatch);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXkbLatchLockStateRequest that = (RawXkbLatchLockStateRequest) o;

        // Every field is a primitive, so the whole comparison after the header is ==.
        return deviceSpec == that.deviceSpec
                && affectModLocks == that.affectModLocks
                && modLocks == that.modLocks
                && lockGroup == that.lockGroup
                && groupLock == that.groupLock
                && affectModLatches == that.affectModLatches
                && modLatches == that.modLatches
                && latchGroup == that.latchGroup
                && groupLatch == that.groupLatch;
    }

    @Override
    public int hashCode() {
        // With base h, deviceSpec 1 and the other eight fields 0, the result is 31^9 * h + 31^8,
        // in wrapping int arithmetic.
        int result = super.hashCode();
        result = 31 * result + deviceSpec;
        result = 31 * result + affectModLocks;
        result = 31 * result + modLocks;
        result = 31 * result + lockGroup;
        result = 31 * result + groupLock;
        result = 31 * result + affectModLatches;
        result = 31 * result + modLatches;
        result = 31 * result + latchGroup;
        result = 31 * result + groupLatch;
        return result;
    }
}
