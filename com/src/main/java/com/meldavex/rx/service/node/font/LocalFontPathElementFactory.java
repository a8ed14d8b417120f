/*
 * Builds font path elements for local mode: "tcp/" paths go to a font server, and every other path
 * becomes a font file element resolved against the local fonts directory, with the default
 * resolution and scaling always enabled. Separately it keeps a map from collection UUIDs to path
 * names, filled by addFontPathElement and read in both directions.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.IHasFontScalingEnabled;
import com.meldavex.rx.xserver.dix.font.FontResolution;
import com.meldavex.rx.xserver.dix.font.fpe.IFontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.FontFileFPE;
import com.meldavex.rx.xserver.dix.font.fpe.fserver.FontServerFPE;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates font path elements from a local fonts directory or a font server.
 */
public class LocalFontPathElementFactory extends FontPathElementFactory {

    @NotNull
    private final Map<UUID, String> collections = new HashMap<UUID, String>();
    private final File fontsDirectory;

    public LocalFontPathElementFactory(File fontsDirectory) {
        this.fontsDirectory = fontsDirectory;
    }

    @Override
    public IFontPathElement getFontPathElement(final String path) {
        if (path.startsWith("tcp/")) {
            return FontServerFPE.create(path);
        } else {

            // Scaling is always reported as enabled here, since local mode has no collection
            // setting to consult.
            return FontFileFPE.create(fontsDirectory, path, FontResolution.DEFAULT, new IHasFontScalingEnabled() {
                @Override
                public boolean isFontScalingEnabled() {
                    return true;
                }
            });
        }
    }

    @Override
    public String getFontPathElementName(final UUID id) {
        return collections.get(id);
    }

    /**
     * Reverse lookup by linear scan; if several ids share a name, which one is returned depends on
     * HashMap iteration order.
     */
    @Nullable
    public UUID getFontPathElementId(final String name) {
        for (Map.Entry<UUID, String> entry : collections.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * A repeated id replaces its earlier path.
     */
    public void addFontPathElement(UUID id, String path) {
        collections.put(id, path);
    }
}
