package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.present.LdapConfigPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The dialog for displaying and configuring the LDAP user directory settings
 */
public class LdapConfigDialog extends PresentationDialog<LdapConfigPresentation> {
    private static final Factory factory = new Factory();
    private JPanel contentPane;
    private JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JLabel ldapHostLabel;
    private JTextField ldapHost;
    private JLabel ldapPortLabel;
    private JTextField ldapPort;
    private JLabel searchBaseLabel;
    private JTextField searchBase;
    private JCheckBox anonymousSSLCheckBox;
    private JCheckBox authSearch;
    private JLabel userDnLabel;
    private JTextField authSearchUserDN;
    private JLabel passwordLabel;
    private JPasswordField authSearchUserPassword;
    private JLabel dnSchemaLabel;
    private JTextField dnSchema;
    private JLabel uidAttributeLabel;
    private JTextField uidAttribute;

    /**
     * Retrieves the factory that may be used to create instances of this dialog.
     *
     * @return The factory.
     */
    @SuppressWarnings("unused")
    public static WindowFactory<LdapConfigPresentation> getFactory() {
        return factory;
    }

    /**
     * Private factory class for creating instances of this dialog.
     */
    private static class Factory extends AbstractWindowFactory<LdapConfigPresentation> {
        @Override
        public PresentationDialog<LdapConfigPresentation> create(Window owner, LdapConfigPresentation presentation) {
            return new LdapConfigDialog(owner, presentation);
        }
    }

    /**
     * Creates a new instance of the class.
     *
     * @param owner The dialogs owner.
     * @param presentation The view model associated with the view.
     */
    public LdapConfigDialog(Window owner, LdapConfigPresentation presentation) {
        super(owner, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        $$$setupUI$$$();
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");
        setTitle(bundle.getString("LABEL_LdapConfigurationTitle"));
        setContentPane(this.contentPane);
        setDefaultButton(this.okButton);

        // Enable context help
        HelpTipManager helpMgr = HelpTipManager.getInstance();
        helpMgr.setComponentHelpKey(ldapHostLabel, "XAdmin.LdapConfig.LdapHost");
        helpMgr.setComponentHelpKey(ldapHost, "XAdmin.LdapConfig.LdapHost");
        helpMgr.setComponentHelpKey(ldapPortLabel, "XAdmin.LdapConfig.LdapPort");
        helpMgr.setComponentHelpKey(ldapPort, "XAdmin.LdapConfig.LdapPort");
        helpMgr.setComponentHelpKey(anonymousSSLCheckBox, "XAdmin.LdapConfig.AnonymousSsl");
        helpMgr.setComponentHelpKey(searchBaseLabel, "XAdmin.LdapConfig.UserSearchBase");
        helpMgr.setComponentHelpKey(searchBase, "XAdmin.LdapConfig.UserSearchBase");
        helpMgr.setComponentHelpKey(dnSchemaLabel, "XAdmin.LdapConfig.DistinguishedNameSchema");
        helpMgr.setComponentHelpKey(dnSchema, "XAdmin.LdapConfig.DistinguishedNameSchema");
        helpMgr.setComponentHelpKey(uidAttributeLabel, "XAdmin.LdapConfig.UidAttribute");
        helpMgr.setComponentHelpKey(uidAttribute, "XAdmin.LdapConfig.UidAttribute");
        helpMgr.setComponentHelpKey(authSearch, "XAdmin.LdapConfig.AuthenticatedSearch");
        helpMgr.setComponentHelpKey(userDnLabel, "XAdmin.LdapConfig.AuthenticatedSearchUser");
        helpMgr.setComponentHelpKey(authSearchUserDN, "XAdmin.LdapConfig.AuthenticatedSearchUser");
        helpMgr.setComponentHelpKey(passwordLabel, "XAdmin.LdapConfig.AuthenticatedSearchPassword");
        helpMgr.setComponentHelpKey(authSearchUserPassword, "XAdmin.LdapConfig.AuthenticatedSearchPassword");

        // Mask the password with a bullet character
        authSearchUserPassword.setEchoChar((char)0x2022);

        // Bind
        bindComponents(presentation);
    }

    protected void bindComponents(LdapConfigPresentation model) {
        Bindings.bind(ldapHost, model.getLdapHostField());
        Bindings.bind(ldapPort, model.getLdapPortField());
        Bindings.bind(anonymousSSLCheckBox, model.getAnonymousSslCheckBox());
        Bindings.bind(searchBase, model.getUserBaseDnField());
        Bindings.bind(dnSchema, model.getUserDnSchemaField());
        Bindings.bind(uidAttribute, model.getUserIdAttributeField());
        Bindings.bind(authSearch, model.getAuthenticatedSearchCheckBox());
        Bindings.bind(authSearchUserDN, model.getAuthenticatedSearchUserDnField());
        Bindings.bind(authSearchUserPassword, model.getAuthenticatedSearchUserPasswordField());

        // Bind commands
        Bindings.bind(okButton, model.getOkCommand());
        Bindings.bind(cancelButton, model.getCancelCommand());
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XAdminPage.LdapConfigurationDialog"));

        // Bind the dialog size to the preferences
        this.bindDialogSize(model.getPreferences().getMutableProperty(AuthorizationPanePreferences.LDAP_CONFIGURE_DIALOG_SIZE));
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:3dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:3dlu:noGrow,center:d:noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;25px):noGrow,top:20dlu:noGrow,center:d:grow"));
        contentPane.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        final FormLayout panel1Layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow");
        final int[][] array1 = new int[1][] ;
        array1[0] = new int[]{1, 3, 5};
        panel1Layout.setColumnGroups(array1);
        panel1.setLayout(panel1Layout);
        contentPane.add(panel1, new CellConstraints(1, 15, 5, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        okButton = new JButton();
        this.$$$loadButtonText$$$(okButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("DLG_BTN_UniversalOK"));
        panel1.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        this.$$$loadButtonText$$$(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("DLG_BTN_UniversalCancel"));
        panel1.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        searchBaseLabel = new JLabel();
        this.$$$loadLabelText$$$(searchBaseLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_SearchBase"));
        contentPane.add(searchBaseLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dnSchemaLabel = new JLabel();
        this.$$$loadLabelText$$$(dnSchemaLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_DistinguishedNameSchema"));
        contentPane.add(dnSchemaLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        searchBase = new JTextField();
        contentPane.add(searchBase, new CellConstraints(3, 5, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authSearch = new JCheckBox();
        this.$$$loadButtonText$$$(authSearch, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("OPTION_AuthenticatedSearch"));
        contentPane.add(authSearch, new CellConstraints(1, 11, 5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:3dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.add(panel2, new CellConstraints(1, 13, 5, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        panel2.add(panel3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        panel3.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 0), null, javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
        userDnLabel = new JLabel();
        this.$$$loadLabelText$$$(userDnLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_LdapUserDn"));
        panel2.add(userDnLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authSearchUserDN = new JTextField();
        panel2.add(authSearchUserDN, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        passwordLabel = new JLabel();
        this.$$$loadLabelText$$$(passwordLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_LdapPassword"));
        panel2.add(passwordLabel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authSearchUserPassword = new JPasswordField();
        panel2.add(authSearchUserPassword, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        ldapPort = new JTextField();
        ldapPort.setColumns(5);
        contentPane.add(ldapPort, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        ldapHost = new JTextField();
        ldapHost.setColumns(15);
        contentPane.add(ldapHost, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        ldapPortLabel = new JLabel();
        this.$$$loadLabelText$$$(ldapPortLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_LdapPort"));
        contentPane.add(ldapPortLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        ldapHostLabel = new JLabel();
        this.$$$loadLabelText$$$(ldapHostLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_LdapHost"));
        contentPane.add(ldapHostLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        anonymousSSLCheckBox = new JCheckBox();
        this.$$$loadButtonText$$$(anonymousSSLCheckBox, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("OPTION_AnonymousSSL"));
        contentPane.add(anonymousSSLCheckBox, new CellConstraints(5, 1, 1, 3, CellConstraints.LEFT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        dnSchema = new JTextField();
        contentPane.add(dnSchema, new CellConstraints(3, 7, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        uidAttributeLabel = new JLabel();
        this.$$$loadLabelText$$$(uidAttributeLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_UidAttribute"));
        contentPane.add(uidAttributeLabel, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        uidAttribute = new JTextField();
        contentPane.add(uidAttribute, new CellConstraints(3, 9, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        searchBaseLabel.setLabelFor(searchBase);
        dnSchemaLabel.setLabelFor(dnSchema);
        userDnLabel.setLabelFor(authSearchUserDN);
        passwordLabel.setLabelFor(authSearchUserPassword);
        ldapPortLabel.setLabelFor(ldapPort);
        ldapHostLabel.setLabelFor(ldapHost);
        uidAttributeLabel.setLabelFor(uidAttribute);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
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
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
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
