/*
 * Hides a window's panel, removes its whole descendant hierarchy depth-first, then detaches the
 * panel from its parent container, logging the window id when done.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class UnrealizePanel implements Runnable {

    private final XID xid;
    @NotNull private final IContainerPanel panel;
    @NotNull private final IContainer childContainer;

    static public void removeChildComponents(@NotNull IContainer anySwingContainer) {
        assert null != anySwingContainer;
        // Walks the children from the last index down, so removing one never shifts a child still
        // to be visited. Three children are removed at indexes 2, 1, 0. Each child is emptied
        // recursively before it is detached.
        for(int iComponent = anySwingContainer.icGetComponentCount(); iComponent > 0; --iComponent) {
            final IContainer comp = anySwingContainer.icGetComponent(iComponent - 1);
            removeChildComponents(comp);
            anySwingContainer.icRemove(comp);
        }
    }


    public UnrealizePanel(@NotNull XID windowID, @NotNull IContainerPanel pPanel) {
        this.xid = windowID;
        assert pPanel != null;
        panel = pPanel;
        childContainer = pPanel;
    }

    @Override
    public void run() {

        // remove the child hierarchy first, then the panel itself from its parent
        final IContainer parentContainer = panel.ipGetParent();
        panel.setVisible(false);
        removeChildComponents(childContainer);
        // A panel without a parent is only hidden and emptied.
        if(parentContainer != null) {
            parentContainer.icRemove(panel);
        }
        WindowJPanel.paintLogger.debug("{} panel (and children) removed", xid);
    }
}
