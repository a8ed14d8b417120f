/*
 * Section bar that labels a pane and also records which navigation section type it stands for,
 * read back through getType.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.guiutils.components.SectionBar;
import com.meldavex.rx.xmanager.model.prefs.NavSectionType;

import javax.swing.JComponent;

public class NavSectionBar extends SectionBar {
    private final NavSectionType navType;

    public NavSectionBar(NavSectionType type, String label, JComponent pane) {
        super(label, pane);
        navType = type;
    }

    public NavSectionType getType() {
        return navType;
    }
}
