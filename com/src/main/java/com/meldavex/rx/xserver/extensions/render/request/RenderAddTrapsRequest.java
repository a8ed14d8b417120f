/*
 * Handles the Render AddTraps request by adding each valid trapezoid's coverage into an alpha-only
 * picture. runRequest checks the destination and collects trapezoids through editTraps. It then
 * builds a repeating one-pixel full-alpha source picture and composites that source through each
 * trapezoid shape with the Add operator. Trapezoids that fail validation are dropped, and the
 * request does not fail because of them.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderAddTrapsRequest;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.RenderExtension;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.datatypes.TRAP;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForShapes;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.extensions.render.structures.Trapezoid;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenderAddTrapsRequest extends RenderExtensionRequest<RawRenderAddTrapsRequest> {

    @NotNull
    protected final PICTURE picture;

    public RenderAddTrapsRequest(Client client, RawRenderAddTrapsRequest rawRequest) {
        super(client, rawRequest);

        picture = new PICTURE(this, raw.picture);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 9);
        Picture vPicture = picture.validateAsDrawable();
        // A picture whose format carries any non-alpha channel is rejected with BadMatch.
        if (!vPicture.getPictFormat().isAlphaOnly())
            throw new ErrorException("Picture format must be alpha-only", ErrorCode.BadMatch);
        Trapezoid[] vTrapezoids = editTraps();

        // With no valid trapezoids, the fill picture is never built and the destination is left
        // untouched.
        if (vTrapezoids.length > 0) {
            // The fill picture is built on the destination's own screen.
            Picture vSrc = getFullAlphaFillPicture(vPicture.getDrawable().getScreen());
            // TODO: ensure we've got the traps in the right place
            for (Trapezoid trapezoid : vTrapezoids)
                new CompositeRunnerForShapes(PictOp.Add, vSrc, vPicture, 0, 0, trapezoid.getShapeExtents(), trapezoid.originX(), trapezoid.originY(), trapezoid.getShape()).composite();
        }
    }

    /**
     * Builds the AddTraps source from a depth-8 solid-fill pixmap whose first element is set to
     * -1. It wraps the pixmap in an A8 picture with ID 0 and Regular repeat, so that single value
     * tiles across any area the composite reads.
     */
    @Nullable
    private Picture getFullAlphaFillPicture(@NotNull IScreen screen) {
        RenderExtension extension = screen.getServer().getExtensionManager().getRenderExtension();
        final Pixmap temp = extension.getSolidFillPixmap(screen, 8);
        // The write goes through withLockedSurface, so the pixmap's buffer is touched only while
        // its surface is locked.
        SurfaceHelper.withLockedSurface(temp.getDDXDrawable(), new Runnable() {
            @Override
            public void run() {
                // -1 has every bit set, which gives the largest alpha value.
                temp.getDDXDrawable().getBuffer().put(0, -1);
            }
        });
        Picture result = new Picture(new PictureID(0),
                client.getXserver().getExtensionManager().getRenderExtension().getA8Format(),
                temp);
        result.changeRepeat(Repeat.Regular);
        return result;
    }

    /**
     * Validates each raw trapezoid in order, passing its 1-based position to validate. Any
     * trapezoid whose validation throws ErrorException is skipped, so the result can be shorter
     * than raw.traps or empty.
     */
    private Trapezoid[] editTraps() {
        List<Trapezoid> vList = new ArrayList<>();
        for (int i = 0; i < raw.traps.length; i++)
        {
            try
            {
                vList.add(new TRAP(this, raw.traps[i]).validate(i + 1));
            }
            catch (ErrorException e)
            {
                // Invalid traps are skipped.
                continue;
            }
        }

        return vList.toArray(new Trapezoid[vList.size()]);
    }
}
