/*
 * Groups one screen's framebuffer configs with a parallel list of visual IDs and a list of
 * positions into both, and walks either every pair or only the indexed pairs through a visitor
 * callback. The two lists are matched by position, so element i of each describes the same config.
 */
package com.meldavex.rx.xserver.extensions.GLX.structuresdirect;

import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GLXScreenData implements Serializable {

    /**
     * List of all configs, some of which may not have corresponding X server visual
     */
    @NotNull
    private final List<GLXFBConfig> allConfigs;
    /**
     * List of all configs visual IDs (parallel array with allConfigs)
     */
    @NotNull
    private final List<XID> allConfigsVisualIDs;
    /**
     * List of indexes in allConfigs list for which visual is present
     */
    @NotNull
    private final List<Integer> configIndexesWithVisual;

    /**
     * Keeps the caller's lists by reference, unchecked: later changes to them show through here,
     * and the ID list must be at least as long as the config list with every index in range, or
     * iteration throws IndexOutOfBoundsException.
     */
    public GLXScreenData(@NotNull List<GLXFBConfig> allConfigs,
                         @NotNull List<XID> allConfigsVisualIDs,
                         @NotNull List<Integer> configIndexesWithVisual) {
        this.allConfigs = allConfigs;
        this.allConfigsVisualIDs = allConfigsVisualIDs;
        this.configIndexesWithVisual = configIndexesWithVisual;
    }

    public int allConfigsCount() {
        return this.allConfigs.size();
    }

    public int configsWithVisualCount() {
        return this.configIndexesWithVisual.size();
    }

    public void iterateAllConfigs(ConfigVisitor visitor) {
        for(int i = 0;i < this.allConfigs.size();i++) {
            visitor.visit(this.allConfigs.get(i), this.allConfigsVisualIDs.get(i));
        }
    }

    public void iterateConfigsWithVisual(ConfigVisitor visitor) {
        // Visits in the order of the index list; a repeated index visits that pair again, and a
        // null entry throws NullPointerException on unboxing.
        for (Integer configIndex : this.configIndexesWithVisual) {
            visitor.visit(this.allConfigs.get(configIndex), this.allConfigsVisualIDs.get(configIndex));
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        GLXScreenData that = (GLXScreenData) o;

        return allConfigs.equals(that.allConfigs) && allConfigsVisualIDs.equals(that.allConfigsVisualIDs) && configIndexesWithVisual.equals(that.configIndexesWithVisual);
    }

    @Override
    public int hashCode() {
        int result = allConfigs.hashCode();
        result = 31 * result + allConfigsVisualIDs.hashCode();
        result = 31 * result + configIndexesWithVisual.hashCode();
        return result;
    }

    public interface ConfigVisitor {
        void visit(GLXFBConfig config, XID visual);
    }
}
