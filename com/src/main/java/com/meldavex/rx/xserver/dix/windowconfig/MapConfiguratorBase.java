/*
 * Provides the shared steps of map requests: deciding whether a window may be mapped, marking it
 * mapped, realizing its mapped descendants and marking the windows it now overlaps. After
 * validation, exposures are handled only when something was marked. Save-under updates follow,
 * then a repaint that each subclass supplies. The pointer step always reports restructured
 * windows.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xevent.MapRequestEvent;

import org.jetbrains.annotations.NotNull;

abstract class MapConfiguratorBase extends ConfiguratorBase {
    @NotNull
    protected final static IVisitWindow realizeMappedWindows = new IVisitWindow() {
        @Override @NotNull
        public WalkTree visit( @NotNull Window child, Object data ) {
            WalkTree result;
            // An unmapped window is not realized and its subtree is skipped, so descendants of an
            // unmapped window stay unrealized.
            if( child.isMapped() ) {
                realizeWindow( child );
                result = WalkTree.WalkChildren;
            }
            else {
                result = WalkTree.DoNotWalkChildren;
            }
            return result;
        }
    };

    protected static void realizeWindow( @NotNull Window window ) {
        // A save-under window is counted on the screen before it is marked realized.
        if( window.isSaveUnder() ) {
            window.getScreen().incrementDeltaSaveUnders();
        }
        window.setRealizedTrue();
    }

    protected MapConfiguratorBase( @NotNull Window parent, Client requestClient ) {
        super( parent, VTKind.Map, requestClient );
    }

    @Override
    public final void afterValidatePreExposures() {}

    @Override
    public final void afterValidateExposures() {
        // Skipped entirely when markIfNowViewable marked nothing.
        if( isAnyMarked() ) {
            screen.handleExposures( getLayerWindow().getParent() );
            postUpdateSaveUnders();
            repaintMappedWindows();
        }
    }

    protected abstract void repaintMappedWindows();

    @Override
    public final void updatePointer() {
        windowsRestructured();
    }

    public boolean isMappableAndNoRedirect( @NotNull Window mapWindow ) {
        // Root and already mapped windows are refused. When the window redirects configurations
        // and a MapRequest carrying the parent and window IDs was sent, the window is not mapped
        // here either.
        boolean result = !mapWindow.isRoot() && !mapWindow.isMapped();
        if( result && mapWindow.redirectConfigurations() &&
            mapWindow.wasRedirectSent(
                new MapRequestEvent(
                    mapWindow.getParentForNonRoot().getXID(), mapWindow.getXID()
                ),
                requestClient
            ) ) {
            result = false;
        }
        return result;
    }

    protected void mapWindow( @NotNull Window window ) {
        window.setMappedTrue();
    }

    protected void realizeTree( @NotNull Window window ) {
        window.walkTree( realizeMappedWindows, null );
    }

    /**
     * Only used when window was just mapped. Does not deal with restoring
     * what is under the window after unmap or iconify action.
     * @param mapWindow the now mapped window
     */
    public void markIfNowViewable( @NotNull Window mapWindow ) {
        if( mapWindow.isViewable() ) {
            // The first viewable window marks against the layer window and becomes
            // topSiblingAffected; later ones pass null for the layer.
            if( topSiblingAffected == null ) {
                orAnyMarked( screen.markOverlappedWindows( mapWindow, mapWindow, pLayerWin ) );
                topSiblingAffected = mapWindow;
            }
            else {
                orAnyMarked( screen.markOverlappedWindows( mapWindow, mapWindow, null ) );
            }
            checkSaveUnders();
        }
    }
}
