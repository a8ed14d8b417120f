/*
 * Progress bar that reflects a task state of 1 (in progress), 2 (complete) or 3 (failed) by
 * setting the foreground of a separate component to the matching color from
 * IndeterminateProgressBar.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

public class DeterminateProgressBar extends JProgressBar {

    private final JComponent colorComponent;

    private int state;

    /**
     * colorComponent must be non-null, because the constructor colors it at once with the
     * in-progress color.
     */
    public DeterminateProgressBar(final JComponent colorComponent) {
        this.colorComponent = colorComponent;
        setState(1);
    }

    public int getState() {
        return state;
    }

    /**
     * Any value other than 1, 2 or 3 throws before the state or the color changes.
     */
    public void setState(final int desiredState) {

        // 1 = in progress, 2 = complete, 3 = failed
        if (desiredState == 3
                || desiredState == 2
                || desiredState == 1) {
            state = desiredState;
        } else {
            throw new IllegalArgumentException("Invalid State value: " + desiredState);
        }

        // Set the color based on state
        colorComponent.setForeground(getColorForTaskState());

    }

    /**
     * State 1 reaches the default branch and gets the in-progress color.
     */
    private Color getColorForTaskState() {
        Color color;
        switch (state) {
        case 2:
            color = IndeterminateProgressBar.SUCCESS_BACKGROUND;
            break;
        case 3:
            color = IndeterminateProgressBar.ERROR_BACKGROUND;
            break;
        default:
            color = IndeterminateProgressBar.IN_PROGRESS_BACKGROUND;
                break;
        }
        return color;

    }
}
