/*
 * Supplies a BasicProgressBarUI subclass whose createUI returns a fresh instance for each
 * component and inherits all painting and behavior.
 */
package com.meldavex.rx.gui.components.ui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.jetbrains.annotations.NotNull;

/**
 * Rx own's implementation of BasicProgressBarUI class
 */
public class SafeProgressBarUI extends BasicProgressBarUI {

    @NotNull
    public static ComponentUI createUI(JComponent c) {
        return new SafeProgressBarUI();
    }

}
