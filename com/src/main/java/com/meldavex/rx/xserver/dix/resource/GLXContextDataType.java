/*
 * Resource data type for GLX contexts, which are reached through a ResourceProxy; deleting the
 * resource destroys the context and, when it is then freeable, removes it from its client's GLX
 * tag table.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;

import org.jetbrains.annotations.NotNull;

public class GLXContextDataType extends ResourceDataType {

    public GLXContextDataType() {
        super("RDT_GLXContext");
    }

    @Override
    public void delete(@NotNull Resource resource, XID id) {
        ResourceProxy proxy = (ResourceProxy) resource.getValue();
        GLXContext context = (GLXContext) proxy.getValue();
        // The proxy may hold no context, and then delete does nothing.
        if (context != null) {
            context.destroy(true);
            // Removal from the tag table happens only for freeable contexts, and only when the
            // client has GLX state.
            if (context.isFreeable()) {
                GLXClient glXClient = (GLXClient) context.getClient().getGlxClient();
                if (glXClient != null) {
                    glXClient.removeContextFromTagTable(context);
                }
            }
        }
    }
}
