/*
 * Shared resource data type for GLX drawables: delete unwraps the ResourceProxy value and destroys
 * the drawable it holds, if there is one.
 */
package com.meldavex.rx.xserver.dix.resource;

import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;

import org.jetbrains.annotations.NotNull;

public class GLXDrawableDataType extends ResourceDataType {
    /**
     * Each subclass passes its own type name, which drives equality and hashing in
     * ResourceDataType.
     */
    public GLXDrawableDataType(String dataTypeName) {
        super(dataTypeName);
    }

    /**
     * Marked final so the pbuffer, pixmap and window subtypes all share this teardown.
     */
    @Override
    public final void delete(@NotNull Resource resource, XID id) {
        ResourceProxy proxy = (ResourceProxy) resource.getValue();
        GLXDrawable pbuf = (GLXDrawable) proxy.getValue();
        if (pbuf != null) {
            pbuf.destroy();
        }
    }
}
