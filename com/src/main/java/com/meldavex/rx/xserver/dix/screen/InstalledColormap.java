/*
 * Holds one screen colormap slot: a slot number, whether the install was explicit or implicit, and
 * an ordered list of distinct colormaps sharing it. add and remove change the list and, only when
 * it actually changes, walk the colormap's screen window tree from the root to send a
 * ColormapNotify event to each window using that colormap. The constructor installs its first
 * colormap through add, so creating an instance also sends notifications and, like add and remove,
 * must not run on the Swing event dispatch thread.
 */
package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xevent.ColormapInstalledState;
import com.meldavex.rx.xserver.dix.xevent.ColormapNotifyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstalledColormap implements Serializable
{
    private static final Logger logger = LogManager.getLogger();

    @SuppressWarnings({ "UnusedDeclaration" }) private final static String STR_FSLASH = "/";
    private final int slot;
    private InstalledColormapType installType;
    /**
     * Kept free of duplicates by add; callers get only a read-only view through getColormapList.
     */
    @NotNull protected final List<Colormap> colormapList;

    public InstalledColormap(int slot, InstalledColormapType type, @NotNull Colormap colormap)
    {
        this.slot = slot;
        installType = type;
        colormapList = new ArrayList<Colormap>();
        add(colormap);
    }

    public InstalledColormapType getInstallType() {
        return installType;
    }

    public void setInstallType(InstalledColormapType installType) {
        this.installType = installType;
    }

    public int getSlot()
    {
        return slot;
    }

    @NotNull public List<Colormap> getColormapList()
    {
        return Collections.unmodifiableList(colormapList);
    }

    @SuppressWarnings({ "SimplifiableIfStatement" }) @Override public boolean equals(@Nullable Object obj)
    {
        // return false if we are comparing against someone other than ourself
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        // Check all attributes that define this object
        InstalledColormap that = (InstalledColormap)obj;
        // List equality is order-sensitive, so the same colormaps added in a different order make
        // two slots unequal.
        return slot == that.slot &&
               colormapList.equals(that.colormapList) &&
               (installType == that.installType);
    }

    @Override public int hashCode()
    {
        int result;

        result = slot;
        result = 31 * result + installType.hashCode();
        result = 31 * result + colormapList.hashCode();
        return result;
    }

    @Override public String toString()
    {
        StringBuilder builder;
        boolean severalFlag;

        // Format: [#]=#[/#/#...](<type>)
        builder = new StringBuilder();
        builder.append('[');
        builder.append(slot);
        builder.append("]=");
        if(colormapList.isEmpty())
            builder.append("<none>");
        else {
            severalFlag = false;
            for(Colormap cmap : colormapList) {
                // A slash goes before every colormap but the first, so slot 2 holding colormaps
                // with XIDs A and B prints as [2]=A/B(Explicit).
                if(severalFlag) builder.append(STR_FSLASH);
                builder.append(cmap.getXID());
                severalFlag = true;
            }
        }
        builder.append('(');
        builder.append(installType);
        builder.append(')');
        return builder.toString();
    }

    public void add(Colormap colormap)
    {
        // A colormap already present is ignored and no event is sent, so repeated installs of the
        // same map notify once.
        if(!colormapList.contains(colormap)) {
            colormapList.add(colormap);
            notifyColormapAddRemove(colormap, ColormapInstalledState.Installed); }
    }

    public void remove(Colormap colormap)
    {
        // List.remove returns false for an absent colormap, so only a real removal sends
        // Uninstalled events.
        if(colormapList.remove(colormap))
            notifyColormapAddRemove(colormap, ColormapInstalledState.Uninstalled);
    }

    protected void notifyColormapAddRemove(Colormap colormap, final ColormapInstalledState flag)
    {
        Window wroot;

        logger.debug("Colormap change: {}", this);
        // Rejects calls on the Swing event dispatch thread with IllegalStateException before any
        // event is delivered.
        if(SwingUtilities.isEventDispatchThread())
            throw new IllegalStateException("The EventDispatchThread cannot change state in the X Server");

        wroot = colormap.getScreen().getRootWindow();
        // With no root window, nothing is notified.
        if(wroot != null)
            wroot.walkTree(new IVisitWindow() {
                @Override public WalkTree visit(@Nullable Window window, Object data)
                {
                    if(window == null)
                        return WalkTree.StopWalking;
                    else {
                        // Identity comparison against the colormap passed as walk data; matching
                        // windows get a ColormapNotify carrying the installed or uninstalled
                        // state, and the walk continues into children either way.
                        if(window.getColormap() == data)
                            window.deliverEvent(
                                new ColormapNotifyEvent(window.getXID(), ((Colormap)data).getXID(), false, flag));
                        return WalkTree.WalkChildren; }
                }
            }, colormap);
    }

    /**
     * Throws IndexOutOfBoundsException once every colormap has been removed.
     */
    public Colormap getFirstColormap()
    {
        return colormapList.get(0);
    }

    public boolean isShared()
    {
        // True when two or more colormaps occupy this slot.
        return colormapList.size()>1;
    }
}
