/*
 * Renders entries of the command combo by showing the matching host application's name instead of
 * the raw command. Each call searches the application list for the first application whose command
 * equals the value. If it finds one it swaps in that name; otherwise the value is passed through
 * unchanged to the default Swing renderer.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.host.HostApplication;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a command of the command combo by the name of the host application that runs it. A command that matches no
 * host application (one the user typed) is shown as it is.
 */
class HostAppListCellRenderer extends DefaultListCellRenderer {
    /**
     * Kept by reference, not copied.
     */
    private final ObservableList<HostApplication> applications;

    HostAppListCellRenderer(ObservableList<HostApplication> applications) {
        this.applications = applications;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The list is read at each call, so applications added later are found too.
        for (HostApplication application : applications) {
            // Applications with a null command are skipped. The first match wins, so when two
            // applications share a command the earlier one's name is shown. For example, value
            // "xterm" with an application named Terminal whose command is "xterm" shows Terminal.
            if (application.getCommand() != null && application.getCommand().equals(value)) {
                value = application.getName();
                break;
            }
        }
        // The default renderer builds the label from the possibly replaced value.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
