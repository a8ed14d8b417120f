/*
 * Builds a session's network security panel: one check box for allowing remote IP connections and
 * two collapsible check-box panes, one holding an AuthorizedHostsPanel and one an
 * AuthorizedUsersPanel. All three controls and both nested panels are driven by the same
 * NetworkSecurityPresentation. The constructor runs $$$setupUI$$$ to create and place the
 * controls, then fills the panes and binds them. This order ensures the panes exist before
 * setContent is called.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.CheckBoxDropPane;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.NetworkSecurityPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SessionSecurityPanel extends JPanel {
    private JPanel mainPanel;
    private JCheckBox allowRemoteIPConnections;
    private CheckBoxDropPane hostAuthEnabled;
    private CheckBoxDropPane userAuthEnabled;

    /**
     * Builds the form layout with the remote connection check box and the two security drop panes.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        // The form has one growing column and three content rows (1, 3, 5) separated by 4dlu gaps.
        // The growing column lets the panes widen with the container.
        mainPanel.setLayout(new FormLayout(
                "fill:d:grow",
                "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        allowRemoteIPConnections = new JCheckBox();
        $$$loadButtonText$$$(allowRemoteIPConnections, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_SecurityP_CHK_RemoteIPAllowed"));
        mainPanel.add(allowRemoteIPConnections, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        hostAuthEnabled = new CheckBoxDropPane();
        // Both panes start collapsed and draw no separator.
        hostAuthEnabled.setExpanded(false);
        hostAuthEnabled.setSeparatorEnabled(false);
        hostAuthEnabled.setText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_SecurityP_CHK_HostBasedSecurity"));
        // The host pane fills the column width, while the user pane in row 5 keeps the default
        // horizontal placement. Both are pinned to the top of their row.
        mainPanel.add(hostAuthEnabled, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        userAuthEnabled = new CheckBoxDropPane();
        userAuthEnabled.setExpanded(false);
        userAuthEnabled.setSeparatorEnabled(false);
        userAuthEnabled.setText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_SecurityP_CHK_UserBasedSecurity"));
        mainPanel.add(userAuthEnabled, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void createUIComponents() {
        mainPanel = this;
    }

    public SessionSecurityPanel(NetworkSecurityPresentation nsp) {
        $$$setupUI$$$();
        // Both nested panels receive the same presentation, so they share its state with the
        // bindings made below.
        hostAuthEnabled.setContent(new AuthorizedHostsPanel(nsp));
        userAuthEnabled.setContent(new AuthorizedUsersPanel(nsp));
        bindComponents(nsp);
    }

    /**
     * Help keys are registered here together with the bindings, so each call of this method sets
     * them again.
     */
    public void bindComponents(NetworkSecurityPresentation nsp) {
        Bindings.bind(allowRemoteIPConnections, nsp.getRemoteConnectCheckBox());
        // The drop panes are bound to the presentation's host and user toggles, just as the plain
        // check box is bound to its remote-connect toggle.
        Bindings.bind(hostAuthEnabled, nsp.getHostAuthCheckBox());
        Bindings.bind(userAuthEnabled, nsp.getUserAuthCheckBox());

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(allowRemoteIPConnections, "XManager.Session.NetworkSecurity.RemoteConnectionsAllowed");
        helpTipManager.setComponentHelpKey(hostAuthEnabled, "XManager.Session.NetworkSecurity.HostBasedSecurity");
        helpTipManager.setComponentHelpKey(userAuthEnabled, "XManager.Session.NetworkSecurity.UserBasedSecurity");
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // The text is parsed for a mnemonic: '&X' marks X, '&&' yields a literal '&', and a
        // trailing '&' is dropped. For example, "&Allow" gives "Allow" with mnemonic 'A' at index
        // 0.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
