/*
 * Shows an X.509 certificate as a scrollable tree built by CertificateTreeModelFactory and drawn
 * by X509TreeCellRenderer. The constructor first installs the factory's model for null, then
 * passes its argument to setCertificate. setCertificate rebuilds the model only when the
 * certificate instance changes.
 */
package com.meldavex.security.cert.ui;

import com.meldavex.security.cert.model.CertificateTreeModelFactory;

import java.awt.BorderLayout;
import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class CertificateDetailsPane extends JPanel {
    private final CertificateTreeModelFactory factory = new CertificateTreeModelFactory();
    private final JTree tree = new JTree();
    private final JScrollPane scrollPane;

    private X509Certificate certificate;

    public CertificateDetailsPane() throws IOException {
        this(null);
    }

    public CertificateDetailsPane(X509Certificate certificate) throws IOException {
        tree.setCellRenderer(new X509TreeCellRenderer());
        scrollPane = new JScrollPane(tree);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        setLayout(new BorderLayout());

        add(scrollPane, "Center");

        // Needed because the field starts as null: for a null argument setCertificate sees no
        // change and builds nothing, so this line is what gives the tree its empty model.
        tree.setModel(factory.create(null));
        setCertificate(certificate);
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Set the certificate to display in this panel.
     *
     * @param certificate Certificate to display, or null for none.
     * @throws IOException if there is an error encoding/decoding the certificate.
     */
    public void setCertificate(X509Certificate certificate) throws IOException {
        // Identity check; passing the same instance again leaves the tree as it is.
        if (this.certificate != certificate) {
            this.certificate = certificate;
            tree.setModel(factory.create(certificate));
        }
    }
}
