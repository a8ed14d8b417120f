/*
 * Holds the shared state and steps for one configure-window operation on a parent's children.
 * Subclasses OR marking results into anyMarked, and validate revalidates from the layer window's
 * parent only when something was marked. pLayerWin is passed to the screen's marking calls and
 * must hold a window before getLayerWindow is used, since that asserts non-null. Save-under work
 * is split in two: checkSaveUnders records dosave before validation, and postUpdateSaveUnders acts
 * on it afterwards.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.eventprocessor.ProcessPointerEvent;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.window.WindowReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfiguratorBase implements IWindowConfigurator {

    protected final IScreen                screen;

    // Signals whether the configuration making up this "configure window" operation actually changed anything.
    private boolean anyMarked;
    protected final WindowReference        pLayerWin;

    @NotNull
    protected final Window                 parentWin;

    /* window affected */
    @Nullable
    protected Window                       topSiblingAffected;
    protected final VTKind                 configKind;
    protected final Client                 requestClient;

    protected boolean                      dosave;

    /**
     * A single shared visitor; it returns WalkChildren so every descendant's drawable gets its GLX
     * dirty-surface check.
     */
    private static final IVisitWindow flushDirtyGLXContent = new IVisitWindow() {
        @Override
        public WalkTree visit(Window child, @Nullable Object data) {
            child.getDDXDrawable().runGlxDirtySurfaceChecker();
            return WalkTree.WalkChildren;
        }
    };

    public ConfiguratorBase(@NotNull Window parent, VTKind kind, @Nullable Client requestClient) {
        screen = parent.getScreen();
        parentWin = parent;
        anyMarked = false;
        pLayerWin = new WindowReference();
        topSiblingAffected = null;
        configKind = kind;
        this.requestClient = requestClient;
        dosave = false;
    }

    // On an indirect GLX server, flush dirty GLX content of the whole subtree before configuring.
    @Override
    public void beforeConfiguration() {
        if (screen.getServer().isGLXIndirectServer()) {
            parentWin.walkTree(flushDirtyGLXContent, null);
        }
    }

    @Override
    public void validate() {
        if (anyMarked) {
            // Validation starts at the layer window's parent, with topSiblingAffected as the first
            // sibling whose stacking changed.
            screen.validateTree(getLayerWindow().getParent(), topSiblingAffected, configKind);
        }
    }

    public boolean isAnyMarked() {
        return anyMarked;
    }

    public void orAnyMarked(boolean moreMarked) {
        // Sticky OR: once true it stays true, so false then true then false leaves anyMarked true.
        anyMarked = anyMarked || moreMarked;
    }

    public void windowsRestructured() {
        // Runs the pointer motion check at the current server time with no triggering event, so
        // pointer delivery follows the new window layout.
        ProcessPointerEvent.checkMotion(screen.getServer().getSprite(),
                screen.getServer().getGlobals().getCurrentTime(),
                null);
    }

    protected void checkSaveUnders() {
        if (screen.isSaveUnderSupport()) {
            // Without save-under support dosave keeps its constructor value false, so
            // postUpdateSaveUnders does nothing.
            dosave = getLayerWindow().isChangeSaveUnder(getSaveUnderWindow());
        }
    }

    @Nullable
    protected Window getSaveUnderWindow() {
        return topSiblingAffected;
    }

    protected void postUpdateSaveUnders() {
        if (dosave) {
            getLayerWindow().postChangeSaveUnder(topSiblingAffected);
        }
    }

    @NotNull
    protected final Window getLayerWindow() {
        Window layerWindow = pLayerWin.window;
        assert layerWindow != null;
        return layerWindow;
    }
}
