/*
 * Holds an IconManager for the XAdmin icons folder, and the private constructor prevents
 * instances.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.guiutils.IconManager;

public class XAdminIcons {
    private static final IconManager iconMgr = new IconManager("/com/meldavex/rx/xadmin/icons");

    private XAdminIcons() {}
}
