/*
 * Unmaps one window, using its parent as the configurator's window. wasRealized is captured in the
 * constructor because windowConfiguration unrealizes the window, and updatePointer still needs to
 * know its earlier state. When the window is viewable, beforeConfiguration marks it, the lower
 * siblings it overlapped, and the layer window's parent.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.VTKind;

import org.jetbrains.annotations.NotNull;

/**
 * Configurator for unmapping a window.
 */
public class UnmapWindowConfigurator extends ConfiguratorBase {
    @NotNull
    protected final Window unmapWindow;
    protected final boolean wasRealized;

    public UnmapWindowConfigurator(@NotNull Window window) {
        super(window.getParentForNonRoot(), VTKind.Unmap, null);
        unmapWindow = window;
        wasRealized = unmapWindow.isRealized();
    }

    @Override
    public boolean shouldConfigure() {
        // If this returns false, the runner skips every later phase.
        return !unmapWindow.isUnmapInvalid();
    }

    @Override
    public void beforeConfiguration() {
        super.beforeConfiguration();

        if (unmapWindow.isViewable()) {
            orAnyMarked(true);
            unmapWindow.markBefore();
            // since clip changes after unmapping, mark only the necessary subset of lower siblings:
            screen.markOverlappedWindows(unmapWindow, unmapWindow.getNextSib(), pLayerWin);
            getLayerWindow().getParentForNonRoot().markBefore();
            topSiblingAffected = unmapWindow;
        }
    }

    @Override
    public void windowConfiguration() {
        unmapWindow.unmap(false);
        unmapWindow.unrealize(false);
    }

    @Override
    public void beforeValidate() {
        /*NOP*/
    }

    @Override
    public void afterValidatePreExposures() {
        /*NOP*/
    }

    @Override
    public void afterValidateExposures() {
        if (isAnyMarked()) {
            final Window layerWindow = getLayerWindow();
            screen.handleExposures(layerWindow.getParent());
            // The next sibling is used because it is the topmost window that may now be uncovered.
            if (screen.isSaveUnderSupport() && layerWindow.isChangeSaveUnder(unmapWindow.getNextSib())) {
                layerWindow.postChangeSaveUnder(unmapWindow.getNextSib());
            }
            // This and the flush below run only when beforeConfiguration marked something, which
            // happens only if the window was viewable.
            unmapWindow.setDixSaveUnder(false);
            unmapWindow.getDDXWindow().ddxFlushUnrealizes();
        }
    }

    @Override
    public void updatePointer() {
        if (wasRealized) {
            windowsRestructured();
        }
    }
}
