/*
 * Unmaps a realized window without passing it to unrealize, can tell its presentation to iconify,
 * and unrealizes each direct child. shouldConfigure adds the realized check to the inherited test,
 * so a window that was never realized is left alone.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.NotNull;

public class IconifyWindowConfigurator extends UnmapWindowConfigurator {
    private final boolean updatePresentation;

    public IconifyWindowConfigurator( @NotNull Window window, boolean updatePresentation ) {
        super( window );
        this.updatePresentation = updatePresentation;
    }

    @Override
    public boolean shouldConfigure() {
        return super.shouldConfigure() && unmapWindow.isRealized();
    }

    @Override
    public void windowConfiguration() {
        unmapWindow.unmap( false );
        if( updatePresentation ) {
            unmapWindow.getDDXWindow().getPresentation().iconify();
        }
        for( Window child : unmapWindow.childrenFirstToLast() ) {
            child.unrealize( false );
        }
    }
}
