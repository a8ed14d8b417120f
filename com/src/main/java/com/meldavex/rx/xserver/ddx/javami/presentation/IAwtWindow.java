/*
 * Joins the basic window operations and painting with access to the X window, the AWT window, its
 * panel, its insets and the input method flag.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public interface IAwtWindow extends IAwtWindowBasics, IPaintable {
    Window getDixWindow();

    @NotNull
    java.awt.Window getAwtWindow();

    JPanel getPanel();

    boolean wasFirstIMRequest();

    @NotNull
    Insets getPanelInsets();
}
