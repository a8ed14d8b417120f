/*
 * Selects a text component's whole content when it gains focus, so typing replaces it; other
 * components and empty text are left as they are.
 */
package com.meldavex.rx.guiutils;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A simple FocusListerner that will select the content of a text field or similar
 *
 */
public class TextSelectionFocusListener extends FocusAdapter {
    @Override
    public void focusGained(@NotNull FocusEvent e) {
        Component component = e.getComponent();
        if(component instanceof JTextComponent){
            JTextComponent text = (JTextComponent) component;
            int length = text.getText().length();
            if(length > 0){
                // The caret goes to the end first, so after selecting from 0 to the length it
                // stays at the end.
                text.setCaretPosition(length);
                text.setSelectionStart(0);
                text.setSelectionEnd(length);
            }
        }
    }
}
