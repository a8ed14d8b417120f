package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Restack a panel in the parent window on the AWT thread
 *
 */
public class RestackPanelInParent extends Object implements Runnable {
    public static final Logger logger = LogManager.getLogger();

    @NotNull private final IContainerPanel panel;
    @Nullable private final IContainerPanel nextLowerSiblingComponent;

    public RestackPanelInParent(@NotNull IContainerPanel pPanel, @Nullable IContainerPanel pNextLowerSiblingComponent) {
        this.panel = pPanel;         //  The panel to reposition in the swing hierarchy
        nextLowerSiblingComponent = pNextLowerSiblingComponent;
    }

    @Override
    public void run() {
        IContainer parentContainer = panel.ipGetParent();

        // A panel without a parent is logged and left unchanged instead of failing.
        if (parentContainer == null) {
            logger.error("Unexpected null parent on panel: " + panel);
            return;
        }

        int oldContainerIndex = parentContainer.icGetComponentZOrder(panel);

        // A negative index means the panel is not a child of its own parent, which is treated as a
        // broken state.
        if (oldContainerIndex < 0) {
            throw new IllegalStateException("The panel is not in the parent window's container");
        }

        // Without a sibling (or if the sibling is not found) the panel goes to the last index

        int containerIndex;

        if (nextLowerSiblingComponent == null) {
            containerIndex = parentContainer.icGetComponentCount() - 1;
        } else {
            containerIndex = AddPanelToParent.getContainerIndexForSibling(parentContainer, nextLowerSiblingComponent);

            // A sibling that is not in the parent also sends the panel to the last index.
            if (containerIndex < 0) {
                containerIndex = parentContainer.icGetComponentCount() - 1;

            } else if (oldContainerIndex < containerIndex) {
                // The panel is already in the container before the new position, so removing it shifts the target index down by one.
                containerIndex -= 1;
            }
        }

        // Example: panel at 1 and sibling at 4 gives index 3. That is the sibling's index once the
        // panel is taken out, so the panel ends up directly before the sibling.
        parentContainer.icSetComponentZOrder(panel, containerIndex);
    }
}
