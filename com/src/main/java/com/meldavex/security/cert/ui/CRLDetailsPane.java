/*
 * Shows an X.509 CRL as a scrollable tree whose model comes from CRLTreeModelFactory and whose
 * cells are drawn by X509TreeCellRenderer. The constructor builds the model straight from its
 * argument, so passing null installs the factory's model for no CRL. setCRL rebuilds the model
 * only when it is given a different CRL object.
 */
package com.meldavex.security.cert.ui;

import com.meldavex.security.cert.model.CRLTreeModelFactory;

import java.awt.BorderLayout;
import java.io.IOException;
import java.security.cert.X509CRL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class CRLDetailsPane extends JPanel {
    private final CRLTreeModelFactory factory = new CRLTreeModelFactory();
    private final JTree tree = new JTree();
    private final JScrollPane scrollPane;

    private X509CRL crl;

    public CRLDetailsPane() throws IOException {
        this(null);
    }

    public CRLDetailsPane(X509CRL crl) throws IOException {
        tree.setCellRenderer(new X509TreeCellRenderer());
        scrollPane = new JScrollPane(tree);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        setLayout(new BorderLayout());

        add(scrollPane, "Center");

        this.crl = crl;
        tree.setModel(factory.create(crl));
    }

    public X509CRL getCRL() {
        return crl;
    }

    /**
     * Set the CRL to display in this panel.
     *
     * @param crl CRL to display, or null for none.
     * @throws IOException if there is an error encoding/decoding the crl.
     */
    public void setCRL(X509CRL crl) throws IOException {
        // Compares identity, not equals, so setting the same instance again keeps the current
        // model and the tree's expansion state.
        if (this.crl != crl) {
            this.crl = crl;
            tree.setModel(factory.create(crl));
        }
    }
}
