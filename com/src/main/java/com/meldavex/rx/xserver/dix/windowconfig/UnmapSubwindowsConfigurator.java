/*
 * Unmaps the mapped children of a window in a single pass. shouldConfigure does the selection
 * work: it collects each mapped child, and it marks the viewable ones and records them as the
 * affected sibling and layer window. When nothing is mapped, it returns false and
 * WindowConfiguratorRunner skips every later phase. The configuration phase unmaps and unrealizes
 * the collected children. After validation, exposures and save-unders are processed and pending
 * unrealizes are flushed.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.VTKind;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Configurator to unmap subwindows.
 */
public class UnmapSubwindowsConfigurator extends ConfiguratorBase {
    @NotNull
    protected final List<Window> childData;

    public UnmapSubwindowsConfigurator(@NotNull Window parent) {
        super(parent, VTKind.Unmap, null);
        childData = new ArrayList<>();
    }

    @Override
    public boolean shouldConfigure() {
        for(Window pChild : parentWin.childrenLastToSpecified(parentWin.getScreenSaverWindow())) {
            if (pChild.isMapped()) {
                if (pChild.isViewable()) {
                    pChild.markBefore();
                    orAnyMarked(true);
                    // next siblings of all the children being unmapped are visible...
                    topSiblingAffected = pChild; // ...and, therefore, clip changes. BTW, there is no need to inspect those siblings
                    pLayerWin.window = topSiblingAffected;
                }
                childData.add(pChild);
            }
        }
        return !childData.isEmpty();
    }

    @Override
    public void windowConfiguration() {
        for (Window window : childData) {
            window.unmap(false);
            window.unrealize(false);
        }
    }

    @Override
    public void beforeValidate() {
        if (parentWin.isViewable()) {
            // Recomputed after the children are gone, replacing the child stored during selection.
            pLayerWin.window = screen.getLayerWindow(parentWin);
            if (isAnyMarked()) {
                // Only done when at least one viewable child was marked, so the parent's clip is
                // revalidated only when it actually changed.
                parentWin.markBefore();
            }
        }
    }

    @Override
    public void afterValidatePreExposures() {
        /*NOP*/
    }

    @Override
    public void afterValidateExposures() {
        if (isAnyMarked()) {
            screen.handleExposures(getLayerWindow().getParent());
        }
        // if there's any children still mapped after unmapping the specified one(s)...
        if (parentWin.isViewable() && parentWin.hasChildren()) {
            final Window layerWindow = getLayerWindow();
            if (screen.isSaveUnderSupport() && layerWindow.isChangeSaveUnder(layerWindow)) {
                layerWindow.postChangeSaveUnder(layerWindow); // process SaveUnders
            }
        }
        // This runs whether or not anything was marked, so unrealizes queued by
        // windowConfiguration are always flushed.
        parentWin.getDDXWindow().ddxFlushUnrealizes();
    }

    @Override
    public void updatePointer() {
        // The pointer needs updating only if the parent is on screen, because otherwise the
        // removed children could not have been under it.
        if (parentWin.isMappedAndRealized()) {
            windowsRestructured();
        }
    }
}
