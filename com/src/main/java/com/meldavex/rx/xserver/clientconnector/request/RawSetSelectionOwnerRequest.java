package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.request.SetSelectionOwnerRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw SetSelectionOwner request naming the new owner window, the selection atom and the time of
 * the change.
 */
public class RawSetSelectionOwnerRequest extends RawRequest
    {
    // Data interpreted according to description of X11 protocol SetSelectionOwner request.
    //
    @NotNull
    public final RawWINDOW ownerWindowID;

    @NotNull
    public final RawATOM selectionAtomID;

    @NotNull
    public final RawTIMESTAMP currentTimeValue;

    // Create a new RawSetSelectionOwnerRequest.
    //
    // @param clientId a non-negative integer that uniquely identifies the client connection
    // @param sequenceNumber non-negative integer that uniquely identifies this request in the client connection
    // @param ownerWindowID the window to change
    // @param selectionAtomID the selection atom
    // @param currentTimeValue the time value
    public RawSetSelectionOwnerRequest(int clientId, long sequenceNumber, @NotNull RawWINDOW ownerWindowID,
                                       @NotNull RawATOM selectionAtomID, @NotNull RawTIMESTAMP currentTimeValue)
        {
        super(clientId, sequenceNumber, OpCode.SET_SELECTION_OWNER);
        this.ownerWindowID = ownerWindowID;
        this.selectionAtomID = selectionAtomID;
        this.currentTimeValue = currentTimeValue;
        }


    @Override
    @NotNull
    public SetSelectionOwnerRequest createRealRequest(Client client)
        {
        return new SetSelectionOwnerRequest(client, this);
        }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder)
        {
        ownerWindowID.debugString(protocolDebugBuilder);
        selectionAtomID.debugString(protocolDebugBuilder, "selection");
        currentTimeValue.debugString(protocolDebugBuilder);
        }

    /**
     * Reports true because the request carries a TIMESTAMP in currentTimeValue.
     */
    @Override
    public boolean hasTime()
        {
        return true;
        }

    // Depending on the atoms table used to map byte[] into atom keys, this will correctly recognize dtsession_running atom.  It claims
    // not to be a grab but in fact creates a grab situation.  Detecting it allows you to deal with the request as if it IS a grab
    // request.
    //
    // @return true if this is the AIX CDE shutdown request, false otherwise
    public boolean isAIXCDEShutdownRequest(@NotNull IAtomTable atomFactory)
        {
        // Both conditions must hold. The owner xid must be 0, which X11 uses for None, meaning the
        // selection is given up. The selection atom must also equal the key atomFactory yields for
        // "dtsession_running". Owner None with any other atom does not count as this case.
        return ownerWindowID.xid == 0 && selectionAtomID.value == RawChangePropertyRequest.atomKeyOf(atomFactory, "dtsession_running");
        }

    @Override
    public boolean equals(@Nullable Object o)
        {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSetSelectionOwnerRequest that = (RawSetSelectionOwnerRequest) o;

        // Fields are compared in a different order than they are hashed, which matters for
        // neither.
        return currentTimeValue.equals(that.currentTimeValue)
                && ownerWindowID.equals(that.ownerWindowID)
                && selectionAtomID.equals(that.selectionAtomID);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + ownerWindowID.hashCode();
        result = 31 * result + selectionAtomID.hashCode();
        result = 31 * result + currentTimeValue.hashCode();
        return result;
        }
    }
