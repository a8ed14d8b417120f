/*
 * Handles the composite request that ends a client's redirect of one window. It checks the
 * negotiated extension version, validates the window and the update type, and looks up the
 * matching redirect reference for this client. It then clears the window's named pixmap and frees
 * the reference's resource.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeUnredirectWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class CompositeUnredirectWindowRequest extends CompositeExtensionRequest<RawCompositeUnredirectWindowRequest> {
    public CompositeUnredirectWindowRequest(Client pClient, @NotNull RawCompositeUnredirectWindowRequest pRaw) {
        super(pClient, pRaw);
    }

    @Override
    public void runRequest() throws ErrorException {
        this.validateNegotiatedVersion(0, 1);

        Window window = new WINDOW(this, raw.window).validate();
        CompositeUpdateType updateType = validateUpdateType(raw.update);

        // The lookup result is used without a null check, so a failed lookup must surface before
        // this point.
        WindowRedirectReference reference = extension.findWindowRedirectResource(client, window, updateType);

        window.setNameWindowPixmap(null);

        reference.destroyResource();
    }
}
