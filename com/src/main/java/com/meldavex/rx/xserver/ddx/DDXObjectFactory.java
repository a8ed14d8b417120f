package com.meldavex.rx.xserver.ddx;

import com.meldavex.rx.xserver.ddx.java2d.DDXFactoryJ2D;
import com.meldavex.rx.xserver.ddx.sharedsurface.DDXFactoryShared;

import org.jetbrains.annotations.NotNull;

/**
 * Factory for creating objects related to the DDX layer.
 */
public final class DDXObjectFactory {
    /**
     * Build an DDX factory.
     * @param memoryMiser use the shared-surface factory instead of the Java2D one
     * @return the chosen factory
     */
    @NotNull
    public static IDDXFactory build(boolean memoryMiser) {
        // Each call returns a new factory and nothing is cached. Callers that need one DDX flavour
        // throughout must keep the returned instance.
        if (memoryMiser) {
            return new DDXFactoryShared();
        } else {
            return new DDXFactoryJ2D();
        }
    }

    /**
     * Can't be instantiated.
     */
    private DDXObjectFactory() {
    }
}
