/*
 * Draws trapezoids through the Render composite path. The constructor hands the operator, source,
 * destination, mask format, source origin and trapezoid list to an edit helper. runRequest checks
 * the negotiated version against 0.4, lets the helper edit, then runs either a mask-based or a
 * shape-based composite on it.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTrapezoidsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeEditTrapezoid;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaMasksTrapezoid;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaShapesTrapezoid;

import org.jetbrains.annotations.NotNull;

public class RenderTrapezoidsRequest extends RenderExtensionRequest<RawRenderTrapezoidsRequest> {

    @NotNull
    private final CompositeEditTrapezoid editHelper;

    public RenderTrapezoidsRequest(Client client, @NotNull final RawRenderTrapezoidsRequest rawRequest) {
        super(client, rawRequest);
        editHelper = new CompositeEditTrapezoid(this, raw.op, raw.src, raw.dst, raw.maskFormat, raw.srcX, raw.srcY, raw.traps);
    }

    /**
     * Equality and hash both start from the superclass result and then add the helper, which holds
     * all the request-specific values passed in.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RenderTrapezoidsRequest that = (RenderTrapezoidsRequest) o;

        return editHelper.equals(that.editHelper);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + editHelper.hashCode();
        return result;
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 4);

        editHelper.edit();
        // The helper decides after editing whether masks are needed, and both paths consume the
        // same edited helper.
        if (editHelper.requiresMasks()) {
            new CompositeRequestViaMasksTrapezoid(editHelper).run();
        } else {
            new CompositeRequestViaShapesTrapezoid(editHelper).run();
        }
    }
}
