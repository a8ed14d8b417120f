/*
 * Shows read-only details of one host key from a TrustedHostPresentation: host name, key
 * algorithm, public flag, and MD5 and SHA-1 fingerprints. The panel is its own layout root.
 * setupUI first points mainPanel at this instance through createUIComponents, then builds a
 * two-column caption/value grid, and the constructor binds each value label to the matching
 * presentation property. Nothing here is editable, and no state is kept beyond the label fields.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.xmanager.present.hostkey.TrustedHostPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HostKeyInfoPanel extends JPanel {
    private JPanel mainPanel;
    private JLabel hostLabel;
    private JLabel keyHostName;
    private JLabel typeLabel;
    private JLabel keyType;
    private JLabel publicLabel;
    private JLabel keyPublic;
    private JLabel md5FingerprintLabel;
    private JLabel md5Fingerprint;
    private JLabel sha1FingerprintLabel;
    private JLabel sha1Fingerprint;


    private void createUIComponents() {
        // mainPanel aliases this panel, so setupUI lays components out directly on
        // HostKeyInfoPanel and $$$getRootComponent$$$ returns the panel itself.
        mainPanel = this;
    }

    public HostKeyInfoPanel(final TrustedHostPresentation presentation) {
        // setupUI must come first, because the value labels are null until it creates them.
        setupUI();
        // Each value label is bound to one presentation property, while the caption labels keep
        // their text from the resource bundle.
        Bindings.bind(keyHostName, presentation.getHost());
        Bindings.bind(keyType, presentation.getKeyType());
        Bindings.bind(md5Fingerprint, presentation.getKeyMD5Fingerprint());
        Bindings.bind(sha1Fingerprint, presentation.getKeySHA1Fingerprint());
        Bindings.bind(keyPublic, presentation.getPublic());
    }


    //------ Generated code --------

    /** Builds the panel's components and layout.
     */
    private void setupUI() {
        // Must precede every use of mainPanel below, which is null until this call.
        createUIComponents();
        final JPanel panel1 = mainPanel;
        // Caption column, 4dlu gap and a growing value column. Content sits in odd rows 1 to 9
        // (host, algorithm, public, MD5, SHA-1), with 4dlu gaps between them.
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // With a null title, the border only adds 5-pixel padding on every side.
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, 0, 0, null, null));
        hostLabel = new JLabel();
        loadLabelText(hostLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_KeyHostName"));
        panel1.add(hostLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        typeLabel = new JLabel();
        loadLabelText(typeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_KeyAlgorithm"));
        panel1.add(typeLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        publicLabel = new JLabel();
        loadLabelText(publicLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_KeyIsPublic"));
        panel1.add(publicLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));


        md5FingerprintLabel = new JLabel();
        loadLabelText(md5FingerprintLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_MD5Fingerprint"));
        panel1.add(md5FingerprintLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));


        keyHostName = new JLabel();
        // Placeholder text; the constructor binds this label to the host property once setupUI
        // returns.
        keyHostName.setText("Label");
        panel1.add(keyHostName, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        keyType = new JLabel();
        keyType.setText("Label");
        panel1.add(keyType, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        keyPublic = new JLabel();
        keyPublic.setText("Label");
        panel1.add(keyPublic, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        md5Fingerprint = new JLabel();
        md5Fingerprint.setText("Label");
        panel1.add(md5Fingerprint, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        sha1FingerprintLabel = new JLabel();
        loadLabelText(sha1FingerprintLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_SHA1Fingerprint"));
        panel1.add(sha1FingerprintLabel, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));

        sha1Fingerprint = new JLabel();
        sha1Fingerprint.setText("Label");
        panel1.add(sha1Fingerprint, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Same '&' parsing as the key dialog's label loader: the first single '&' marks the mnemonic,
     * '&&' becomes '&', and a trailing '&' is dropped. For example, "&Host" gives the text "Host"
     * with mnemonic 'H' at index 0.
     */
    private void loadLabelText(final JLabel l, final String text) {
        final StringBuffer labelText = new StringBuffer();
        boolean nextMnemonic = false;
        char mnemonic = 0;
        int mnemonicIdx = -1;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            
            // Mnemonic sign
            if (c == '&') {
            	++i;
            	if (i == text.length()) break;	// end of string
            	
            	// Not yet found and not a '&&'
            	if (!nextMnemonic && text.charAt(i) != '&') {
                    nextMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken in the stripped text before appending, so it points at
                    // the mnemonic character.
                    mnemonicIdx = labelText.length();
            	}
            }
            labelText.append(text.charAt(i));
       }
        l.setText(labelText.toString());
        
        // Config mnemonic
        if (nextMnemonic) {
        	// The index is set after the mnemonic because setDisplayedMnemonic moves the underline
        	// to the first matching character. The text was set above, so the index falls within
        	// it.
        	l.setDisplayedMnemonic(mnemonic);
        	l.setDisplayedMnemonicIndex(mnemonicIdx);
        }
    }
}
