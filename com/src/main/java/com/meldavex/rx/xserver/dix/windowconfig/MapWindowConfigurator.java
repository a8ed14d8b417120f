/*
 * Maps a single window under its parent. A managed window directly under the root, whose top
 * client window's WM_HINTS ask for an iconic initial state, is realized without being mapped.
 * Otherwise the window is mapped, and under a mapped and realized parent its mapped subtree is
 * realized. repaintMappedWindow is also used by MapSubwindowsConfigurator.
 */
package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMHintsFlag;
import com.meldavex.rx.xserver.dix.windowmgr.WMStateState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MapWindowConfigurator extends MapConfiguratorBase {
    @NotNull
    protected final Window mapWindow;

    public MapWindowConfigurator( Window window, Client requestClient ) {
        super( window.getParentForNonRoot(), requestClient );
        this.mapWindow = window;
    }

    @Override
    public boolean shouldConfigure() {
        return isMappableAndNoRedirect( mapWindow );
    }

    @Override
    public void windowConfiguration() {
        boolean iconic = false;
        if( parentWin.isRoot() && mapWindow.isRWMManaged() ) {
            Window child = mapWindow.getTopClientWindow();
            if( child != null ) {
                // predefined WM_HINTS atom
                Atom hintsAtom = mapWindow.getServer().getGlobals().getAtomFactory().getAtom(
                    35
                );
                Property property = child.findProperty( hintsAtom );
                // The hints are parsed only when the property's type is the hints atom and its
                // format is 32-bit; any other property leaves iconic false.
                if( property != null && property.getType() == hintsAtom && property.getFormat() == DataFormat.Format32 ) {
                    WMHints hints = new WMHints( property.getData() );
                    if( hints.getFlags().contains( WMHintsFlag.StateHint ) ) {
                        iconic = hints.getInitialState() == WMStateState.Iconic;
                    }
                }
            }
        }
        if( iconic ) {
            // This leaves the window realized but unmapped, the state that
            // DeiconifyWindowConfigurator's shouldConfigure requires.
            realizeWindow( mapWindow );
        }
        else {
            mapWindow( mapWindow );
            if( parentWin.isMappedAndRealized() ) {
                realizeTree( mapWindow );
            }
        }
    }

    @Override
    public void beforeValidate() {
        markIfNowViewable( mapWindow );
    }

    @Nullable
    @Override
    protected Window getSaveUnderWindow() {
        return mapWindow.getNextSib();
    }

    @Override
    protected void repaintMappedWindows() {
        repaintMappedWindow( mapWindow );
    }

    private final static IVisitWindow setOpaque = new IVisitWindow() {
        @Override
        public WalkTree visit( Window child, Object data ) {
            WalkTree result = WalkTree.WalkChildren;
            // Each realized window gets ddxConfigureComplete(false), and the subtree of an
            // unrealized window is skipped.
            if( child.isRealized() ) {
                child.getDDXWindow().ddxConfigureComplete( false );
            }
            else {
                result = WalkTree.DoNotWalkChildren;
            }
            return result;
        }
    };

    /**
     * The window's whole presentation is marked dirty only after the realized subtree has been
     * walked.
     */
    static void repaintMappedWindow( Window window ) {
        window.walkTree( setOpaque, null );
        window.getDDXWindow().getPresentation().dirtyAll();
    }
}
