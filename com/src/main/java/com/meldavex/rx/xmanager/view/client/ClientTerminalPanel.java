/*
 * Shows a client's terminal text in a read-only, line-wrapping text area inside a scroll pane that
 * fills the panel. The area is created in $$$setupUI$$$ and then bound to the
 * ClientTerminalPresentation's terminal component, so the order of these two calls matters.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.client.ClientTerminalPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ClientTerminalPanel extends JPanel{
    private JPanel mainPanel;
    private JTextArea terminal;

    private void createUIComponents() {
        // Makes the panel its own root; setup relies on mainPanel being set before adding
        // anything.
        mainPanel = this;
    }

    public ClientTerminalPanel(ClientTerminalPresentation pres ) {
        $$$setupUI$$$();
        // Must follow setup, since terminal is only created there.
        Bindings.bind(terminal, pres.getTerminalComponent());
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        CellConstraints cc = new CellConstraints();
        mainPanel.add(scrollPane1, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
        terminal = new JTextArea();
        // Panel background and no editing mark the area as display-only.
        terminal.setBackground(UIManager.getColor("Panel.background"));
        terminal.setColumns(80);
        terminal.setEditable(false);
        // Long lines wrap at the area's width instead of forcing horizontal scrolling.
        terminal.setLineWrap(true);
        // With 80 columns, this gives a preferred size of about 80 by 24 characters for the scroll
        // pane's viewport.
        terminal.setRows(24);
        scrollPane1.setViewportView(terminal);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$( ) { return mainPanel; }

}
