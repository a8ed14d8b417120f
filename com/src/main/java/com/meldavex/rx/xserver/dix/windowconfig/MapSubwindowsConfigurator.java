/*
 * Maps each child of a parent that may be mapped, in first-to-last order. shouldConfigure gathers
 * those children into childData, and the mapping, marking and repaint steps work only on that
 * list, so shouldConfigure must run first; false means no child qualified.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MapSubwindowsConfigurator extends MapConfiguratorBase {
    /**
     * A list of the Windows to map
     */
    @NotNull
    protected final List< Window > childData;

    public MapSubwindowsConfigurator( @NotNull Window parent, Client requestClient ) {
        super( parent, requestClient );
        this.childData = new ArrayList< Window >();
    }

    @Override
    public boolean shouldConfigure() {
        for( Window mapWindow : parentWin.childrenFirstToLast() ) {
            if( isMappableAndNoRedirect( mapWindow ) ) {
                childData.add( mapWindow );
            }
        }
        return !childData.isEmpty();
    }

    @Override
    public void windowConfiguration() {
        for( Window mapWindow : childData ) {
            mapWindow( mapWindow );
            // Subtrees are realized only under a parent that is itself mapped and realized;
            // otherwise the children are marked mapped but stay unrealized.
            if( mapWindow.getParentForNonRoot().isMappedAndRealized() ) {
                realizeTree( mapWindow );
            }
        }
    }

    @Override
    public void beforeValidate() {
        for( Window mapWindow : childData ) {
            markIfNowViewable( mapWindow );
        }
    }

    @Override
    protected void repaintMappedWindows() {
        for( Window mapWindow : childData ) {
            MapWindowConfigurator.repaintMappedWindow( mapWindow );
        }
    }
}
