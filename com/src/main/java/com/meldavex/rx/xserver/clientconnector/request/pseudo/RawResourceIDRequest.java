/*
 * Carries a resource-id pseudo request that bundles two changes. One is a batch of visuals to add
 * for one screen; the other is a GLX drawable to add and another to delete. The minor code is
 * ResourceID and the name returned is "ResourceID", without the Pseudo prefix used by most
 * siblings. createRealRequest wraps it in a ResourceIDRequest for a client. equals and hashCode
 * treat the visual array element by element through java.util.Arrays, and the trace prints three
 * labelled groups.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.ResourceIDRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawResourceIDRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    /**
     * Marked SERIALIZE rather than with a fixed-width protocol annotation. The array is stored as
     * passed and is not copied.
     */
    @SERIALIZE
    public final Visual[] visualsToAdd;
    /**
     * The screen number the visuals in visualsToAdd belong to.
     */
    @CARD32
    public final int visualsScreenNbr;

    @NotNull
    public final RawGLX_Resource drawableToAdd;
    @NotNull
    public final RawGLX_DRAWABLE drawableToDelete;


    public RawResourceIDRequest(final Visual[] visualsToAdd, final int visualsScreenNbr, @NotNull final RawGLX_Resource drawableToAdd, @NotNull final RawGLX_DRAWABLE drawableToDelete)
    {
        // The client index and sequence number are zero; the opcode pair alone identifies the
        // request.
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.ResourceID, 0);
        this.visualsToAdd = visualsToAdd;
        this.visualsScreenNbr = visualsScreenNbr;
        this.drawableToAdd = drawableToAdd;
        this.drawableToDelete = drawableToDelete;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state must match before the fields are compared.
        if (!super.equals(o)) return false;
        final RawResourceIDRequest that = (RawResourceIDRequest)o;
        // Arrays.equals compares the visuals by element, so two requests built with separate
        // arrays holding equal visuals compare equal. Two null arrays also count as equal.
        return visualsScreenNbr == that.visualsScreenNbr &&
               drawableToAdd.equals(that.drawableToAdd) &&
               drawableToDelete.equals(that.drawableToDelete) &&
               Arrays.equals(visualsToAdd, that.visualsToAdd);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Arrays.hashCode matches the element-wise equals above and yields 0 for a null array
        // instead of throwing.
        result = 31 * result + Arrays.hashCode(visualsToAdd);
        result = 31 * result + visualsScreenNbr;
        result = 31 * result + drawableToAdd.hashCode();
        result = 31 * result + drawableToDelete.hashCode();
        return result;
    }

    @Override
    public Request createRealRequest(final Client client)
    {
        // Passes this raw request so ResourceIDRequest can read all four fields.
        return new ResourceIDRequest(client, this);
    }

    @Override
    protected String getRequestName()
    {
        // Literal name without the Pseudo prefix, so it traces as "ResourceID".
        return "ResourceID";
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder)
    {

        // The label is written before the screen and visuals so they read as one group in the
        // trace.
        protocolDebugBuilder.label("Visuals to add");
        protocolDebugBuilder.decimal("screen", visualsScreenNbr);
        protocolDebugBuilder.array("visuals", visualsToAdd);

        // The same label-then-data pattern separates the drawable being added from the one being
        // deleted.
        protocolDebugBuilder.label("Drawable to add");
        drawableToAdd.debugString(protocolDebugBuilder);
        protocolDebugBuilder.label("Drawable to delete");
        drawableToDelete.debugString(protocolDebugBuilder);
    }
}
