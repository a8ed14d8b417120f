/*
 * Button that asks for its UI delegate under its own class id, which is mapped to DropButtonUI.
 */
package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.gui.components.ui.DropButtonUI;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class DropButton extends JButton {

    @NotNull
    public static final String uiClassID = "DropButton";

    static {
        // This runs at class load, before any constructor, because JButton's constructor installs
        // the UI through this id.
        UIManager.put(uiClassID, DropButtonUI.class.getName());
    }

    public DropButton(final String text, final Icon icon) {
        super(text, icon);
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }
}
