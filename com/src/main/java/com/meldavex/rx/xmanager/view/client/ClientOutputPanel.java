/*
 * Shows a client's output in a read-only, scrollable text area that fills the panel, with its
 * contents supplied by binding the area to the ClientOutputPresentation's output component.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.client.ClientOutputPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class ClientOutputPanel extends JPanel{
    private JPanel mainPanel;
    private JTextArea output;

    private void createUIComponents() {
        // Makes the panel its own root, so setup adds the scroll pane straight onto this instance.
        mainPanel = this;
    }

    public ClientOutputPanel(ClientOutputPresentation pres ) {
        $$$setupUI$$$();
        // Binding happens after setup, because output is null until $$$setupUI$$$ creates it.
        Bindings.bind(output, pres.getOutputComponent());
    }

    private void $$$setupUI$$$() {
        createUIComponents();
        // A single growing cell with fill alignment, so the scroll pane stretches with the panel.
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        CellConstraints cc = new CellConstraints();
        mainPanel.add(scrollPane1, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
        output = new JTextArea();
        // Panel background and no editing make the area read as a display rather than an input
        // field.
        output.setBackground(UIManager.getColor("Panel.background"));
        output.setColumns(80);
        output.setEditable(false);
        // Together with 80 columns, this sets a preferred size of about 80 by 24 characters; line
        // wrap stays off, so long lines scroll horizontally.
        output.setRows(24);
        scrollPane1.setViewportView(output);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$( ) { return mainPanel; }

}
