/*
 * Inserts a container panel into a parent container and then shows it, as a Runnable whose work
 * happens in run. The panel goes at the z-order index of the given lower sibling, or at the end
 * when there is no sibling or the parent reports a negative index for it. getContainerParent
 * separately walks up the X window tree to the nearest I/O ancestor.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;
import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddPanelToParent implements Runnable {

    @NotNull
    private final IContainerPanel panel;
    @NotNull
    private final IContainer parentContainer;
    @Nullable
    private final IContainerPanel nextLowerSiblingComponent;


    static int getContainerIndexForSibling(@NotNull IContainer pParentContainer, IContainerPanel siblingComponent) {
        int result;
        result = pParentContainer.icGetComponentZOrder(siblingComponent);
        // Any negative z-order is turned into INSERT_AT_END (-1), so the panel is appended.
        if (result < 0) result = INSERT_AT_END;
        return result;
    }

    @NotNull
    static Window getContainerParent(@NotNull Window xWin) {
        Window result;

        // The walk starts at the parent, so xWin itself is never returned even if it is an I/O
        // window; with no qualifying ancestor the loop ends on null and the method throws.
        for (result = xWin.getParent(); result != null; result = result.getParent()) {
            if (result.isIOWindow()) break;
        }
        if (result == null) throw new IllegalStateException("Cannot locate an I/O parent window for " + xWin);
        return result;
    }

    public static final int INSERT_AT_END = -1;

    public AddPanelToParent(@NotNull IContainerPanel pPanel, @NotNull IContainer pParentContainer,
                            @Nullable IContainerPanel pNextLowerSibling) {
        panel = pPanel;
        parentContainer = pParentContainer;
        nextLowerSiblingComponent = pNextLowerSibling;
    }

    @Override
    public void run() {
        int containerIndex;

        if (nextLowerSiblingComponent == null) {
            containerIndex = INSERT_AT_END;
        }
        else {
            containerIndex = getContainerIndexForSibling(parentContainer, nextLowerSiblingComponent);
        }
        // For example, a sibling at z-order 2 gives icAdd(panel, 2). The panel is made visible and
        // repainted only after it is added.
        parentContainer.icAdd(panel, containerIndex);
        panel.setVisible(true);
        panel.repaint();
    }
}
