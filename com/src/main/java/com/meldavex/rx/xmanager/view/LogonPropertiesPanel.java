/*
 * Lays out a four-row grid of caption and value labels for the logon properties: domain URL, user
 * name, FIPS mode and authentication type. The value labels are bound to the matching labels of a
 * LogonPropertiesPresentation. Each caption and its value share one help-tip key. Construction
 * order matters: createUIComponents makes the panel its own layout root, setupUI builds and places
 * the labels, and only then are the bindings and help keys attached.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.app.frame.LogonPropertiesPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogonPropertiesPanel  extends JPanel {

    /**
     * Points at this panel itself, so everything setupUI adds lands directly in this component.
     */
    private JPanel mainPanel;
    private JLabel connectedToLabel;
    private JLabel domainURL;
    private JLabel userNameLabel;
    private JLabel username;
    private JLabel fipsModeLabel;
    private JLabel fipsMode;
    private JLabel authType;
    private JLabel authTypeLabel;

    /**
     * setupUI calls this first; mainPanel is null until this assignment, and setLayout would fail
     * without it.
     */
    private void createUIComponents() {
        // The panel itself serves as the layout root
        mainPanel = this;
    }

    public LogonPropertiesPanel(LogonPropertiesPresentation present) {
        // Creates every label field used below; the bindings and help keys would otherwise see
        // null components.
        setupUI();

        // Each value label is bound to its presentation counterpart only after setupUI has created
        // and placed it.
        Bindings.bind(domainURL, present.getDomainUrlLabel());
        Bindings.bind(username, present.getUserNameLabel());
        Bindings.bind(fipsMode, present.getFipsLabel());
        Bindings.bind(authType, present.getAuthenticationTypeLabel());

        HelpTipManager helpTipManager = HelpTipManager.getInstance();

        // The caption and value of a row get the same key, so hovering either one gives the same
        // tip.
        helpTipManager.setComponentHelpKey(userNameLabel, "XManager.LogonProperties.UserName");
        helpTipManager.setComponentHelpKey(username, "XManager.LogonProperties.UserName");

        helpTipManager.setComponentHelpKey(connectedToLabel, "XManager.LogonProperties.DomainURL");
        helpTipManager.setComponentHelpKey(domainURL, "XManager.LogonProperties.DomainURL");

        helpTipManager.setComponentHelpKey(fipsModeLabel, "XManager.LogonProperties.FipsMode");
        helpTipManager.setComponentHelpKey(fipsMode, "XManager.LogonProperties.FipsMode");

        helpTipManager.setComponentHelpKey(authTypeLabel, "XManager.LogonProperties.AuthType");
        helpTipManager.setComponentHelpKey(authType, "XManager.LogonProperties.AuthType");
    }

    private void setupUI() {
        createUIComponents();
        // Column 1 holds captions, column 2 is a 4dlu gap, and column 3 holds values and grows,
        // with a minimum of 150px. Rows 1, 3, 5 and 7 carry the four properties, and rows 2, 4 and
        // 6 are 4dlu spacers.
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        connectedToLabel = new JLabel();
        loadLabelText(connectedToLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ConnectedToDomain"));
        mainPanel.add(connectedToLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        userNameLabel = new JLabel();
        loadLabelText(userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_ConnectedAsUser"));
        mainPanel.add(userNameLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        domainURL = new JLabel();
        // Design-time placeholder text; the constructor binds this label to the presentation
        // afterwards.
        domainURL.setText("Label");
        mainPanel.add(domainURL, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        username = new JLabel();
        username.setText("Label");
        mainPanel.add(username, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        fipsModeLabel = new JLabel();
        loadLabelText(fipsModeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_FipsMode"));
        mainPanel.add(fipsModeLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        fipsMode = new JLabel();
        fipsMode.setText("Label");
        mainPanel.add(fipsMode, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authTypeLabel = new JLabel();
        // Unlike the other captions, this one is read from the XAdmin bundle.
        loadLabelText(authTypeLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("CHOICE_AuthenticationProvider"));
        mainPanel.add(authTypeLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authType = new JLabel();
        // Starts empty rather than with the "Label" placeholder the other value labels use.
        authType.setText("");
        mainPanel.add(authType, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Follows the same '&' rules as a button, but sets a label's displayed mnemonic. For "User
     * &name:" the text becomes "User name:", with 'n' at index 5. "&&" yields a literal '&', and a
     * trailing lone '&' is dropped.
     */
    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i = 0; i < text.length(); i++ ) {
            if( text.charAt(i) == '&' ) {
                i++;
                if( i == text.length() )
                    break;
                if( !haveMnemonic && text.charAt(i) != '&' ) {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append( text.charAt(i) );
        }
        component.setText(result.toString());
        if( haveMnemonic ) {
            // A JLabel has only a displayed mnemonic; pressing the key moves focus to the label's
            // labelFor component, if one is set.
            component.setDisplayedMnemonic( mnemonic );
            component.setDisplayedMnemonicIndex( mnemonicIndex );
        }
    }
}
