/*
 * Holds the replay viewer's button icons as static constants, each loaded once through one
 * IconManager rooted at a fixed resource folder; the class has no instances.
 */
package com.meldavex.rx.replay.aversion3.icons;

import com.meldavex.rx.guiutils.IconManager;

import javax.swing.ImageIcon;

/**
 * Container for the icons displayed on the buttons for viewing replay.
 */
public class ReplayIcons
{
    private ReplayIcons() { }

    /**
     * Declared above the icon fields because static initializers run in textual order, and moving
     * it below them would leave it null while they load.
     */
    private static final IconManager iconMgr = new IconManager("/com/meldavex/rx/replay/icons");

    public static final ImageIcon playIcon = iconMgr.getImageIcon("start.png");
    public static final ImageIcon pauseIcon = iconMgr.getImageIcon("pause.png");
    public static final ImageIcon nextIcon = iconMgr.getImageIcon("next.png");
    public static final ImageIcon nextDisabledIcon = iconMgr.getImageIcon("next_disabled.png");
    public static final ImageIcon priorIcon = iconMgr.getImageIcon("prior.png");
    public static final ImageIcon priorDisabledIcon = iconMgr.getImageIcon("prior_disabled.png");
}
