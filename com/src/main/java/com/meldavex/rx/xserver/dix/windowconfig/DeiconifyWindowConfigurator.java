/*
 * Maps again a window that is still realized but not mapped, the state iconifying leaves, and can
 * tell its presentation to deiconify. The window itself is only marked mapped, while each child
 * subtree goes through realizeTree, which realizes mapped windows and skips unmapped branches.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;

public class DeiconifyWindowConfigurator extends MapWindowConfigurator {
    private final boolean updatePresentation;

    public DeiconifyWindowConfigurator( @NotNull Window window, Client requestClient, boolean updatePresentation ) {
        super( window, requestClient );
        this.updatePresentation = updatePresentation;
    }

    @Override
    public boolean shouldConfigure() {
        return super.shouldConfigure() && mapWindow.isRealized();
    }

    @Override
    public void windowConfiguration() {
        mapWindow( mapWindow );
        if( updatePresentation ) {
            mapWindow.getDDXWindow().getPresentation().deiconify();
        }
        for( Window child : mapWindow.childrenFirstToLast() ) {
            realizeTree( child );
        }
    }
}
