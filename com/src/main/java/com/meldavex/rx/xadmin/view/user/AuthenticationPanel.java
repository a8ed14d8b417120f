package com.meldavex.rx.xadmin.view.user;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.TableColumnFactory;
import com.meldavex.rx.guiutils.components.FramePanel;
import com.meldavex.rx.guiutils.components.MiniToolBar;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xadmin.model.prefs.AuthorizationPanePreferences;
import com.meldavex.rx.xadmin.present.DomainAuthenticationPresentation;
import com.meldavex.rx.xadmin.view.AuthSystemTypeStrings;
import com.meldavex.rx.xmanager.view.EditorTable;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class AuthenticationPanel extends JPanel {
    private JPanel mainPanel;
    private JLabel authenticationSystemLabel;
    private JComboBox authProvider;
    private FramePanel userPane;
    private JCheckBox autoPopulate;
    private JButton configureButton;
    private JButton testAuthenticationButton;

    private void createUIComponents() {

        // Finish initializing the main panel
        mainPanel = this;

     }
    /**
     * Initialize the authentication panel
     *
     * @param pres the xadmin authentication presentation
     */
    public AuthenticationPanel(DomainAuthenticationPresentation pres) {
        setupUI();

        ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");

        authProvider.setRenderer(new EnumListCellRenderer(AuthSystemTypeStrings.strings));
        authProvider.setKeySelectionManager(new EnumStringsKeySelector(AuthSystemTypeStrings.strings));
        Bindings.bind(authProvider, pres.getAuthProviderCombo());
        Bindings.bind(autoPopulate, pres.getAutoPopulateUsersCheckBox());
        Bindings.bind(configureButton, pres.getConfigureAuthProviderCommand());

        // Setup the LDAP configuration dialog
        Bindings.bind(this, pres.getLdapConfigDialog(), LdapConfigDialog.getFactory());
        // Windows Configuration
        Bindings.bind(this, pres.getWindowsConfigDialog(), WindowsConfigDialog.getFactory());
        // PAM configuration
        Bindings.bind(this, pres.getPamConfigDialog(), PamConfigDialog.getFactory());

        // Testing Authentication
        Bindings.bind(testAuthenticationButton, pres.getTestAuthenticationCommand());
        Bindings.bind(this, pres.getTestLogonDialog(), TestAuthenticationDialog.getFactory());

        // Setup the users table
        EditorTable table = new EditorTable();
        table.setAutoCreateColumnsFromModel(false);
        TableColumnFactory.addColumn(table, rb.getString("LABEL_UserNameColumn"),
                "XAdmin.UserAccount.Column.UserName", new UserNameTableCellRenderer());
        TableColumnFactory.addColumn(table, rb.getString("LABEL_LastLogonColumn"),
                "XAdmin.UserAccount.Column.LastLogon");
        TableColumnFactory.addColumn(table, rb.getString("LABEL_AdminPrivilegeColumn"),
                "XAdmin.UserAccount.Column.Administrator");
        Bindings.bind(table, pres.getUsersTable(), true);

        Bean<AuthorizationPanePreferences> preferences = pres.getPreferences();
        Bindings.bindColumnWidths(table, preferences.getMutableProperty(AuthorizationPanePreferences.NAME_WIDTH),
                preferences.getMutableProperty(AuthorizationPanePreferences.LAST_LOGON_WIDTH),
                preferences.getMutableProperty(AuthorizationPanePreferences.ADMINISTRATOR_WIDTH));

        Bindings.bind(this, pres.getNewInternalUserDialog(), NewInternalUserDialog.getFactory());
        Bindings.bind(this, pres.getNewExternalUserDialog(), NewExternalUserDialog.getFactory());
        Bindings.bind(this, pres.getChangeUserPasswordDialog(), ChangeUserPasswordDialog.getFactory());

        // Create the frame panel title actions
        Action newUserAction = new LocalizedCommandAction(pres.getNewUserCommand(), rb, "COMMAND_NewUser", XManagerIcons.newMiniIcons);
        Action deleteUserAction = new LocalizedCommandAction(pres.getDeleteUserCommand(), rb, "COMMAND_DeleteUser", XManagerIcons.deleteMiniIcons);
        Action changePasswordAction = new LocalizedCommandAction(pres.getChangeUserPasswordDialog().getOpenCommand(), rb, "COMMAND_SetUserPassword", XManagerIcons.changePasswordMiniIcons);

        // Create the tool bar
        JToolBar toolBar = new MiniToolBar(newUserAction, deleteUserAction, changePasswordAction);

         // Help
        HelpTipManager helpManager = HelpTipManager.getInstance();
        helpManager.setComponentHelpKey(authenticationSystemLabel, "XAdmin.Domain.AuthenticationProvider");
        helpManager.setComponentHelpKey(authProvider, "XAdmin.Domain.AuthenticationProvider");
        helpManager.setComponentHelpKey(autoPopulate, "XAdmin.Domain.AutoPopulateUsers");
        helpManager.setComponentHelpKey(userPane, "XAdmin.UserAccount.UserAccountList");
        helpManager.setTableHeaderHelpEnabled(table.getTableHeader(), true);

        userPane.setToolBar(toolBar);
        userPane.setContent(new JScrollPane(table));

        // Register the keyboard shortcuts
        userPane.registerKeyboardAction(newUserAction, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK));
        userPane.registerKeyboardAction(deleteUserAction, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));

        if (Platform.useCorporateFont()) {
            userPane.setTitleFont(Platform.METRIC_WINDOW_FONT);
        }
    }
    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUI() {
        createUIComponents();
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):noGrow,top:3dlu:noGrow,center:d:noGrow,top:10dlu:noGrow,center:max(d;4px):grow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:grow"));
        mainPanel.add(panel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        authenticationSystemLabel = new JLabel();
        loadLabelText(authenticationSystemLabel, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("CHOICE_AuthenticationProvider"));
        panel1.add(authenticationSystemLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authProvider = new JComboBox();
        panel1.add(authProvider, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        configureButton = new JButton();
        loadButtonText(configureButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("COMMAND_AuthConfig"));
        panel1.add(configureButton, new CellConstraints(5, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        testAuthenticationButton = new JButton();
        loadButtonText(testAuthenticationButton, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("COMMAND_AuthTest"));
        panel1.add(testAuthenticationButton, new CellConstraints(7, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        userPane = new FramePanel();
        userPane.setTitle(ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("LABEL_UserAccountsTitle"));
        mainPanel.add(userPane, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        autoPopulate = new JCheckBox();
        loadButtonText(autoPopulate, ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin").getString("OPTION_AutoAddUsers"));
        mainPanel.add(autoPopulate, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        authenticationSystemLabel.setLabelFor(authProvider);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void loadLabelText(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i=0; i<text.length(); i++) {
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
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void loadButtonText(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;

        for (int i=0; i<text.length(); i++) {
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

    private static class UserNameTableCellRenderer extends DefaultTableCellRenderer {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                lbl.setIcon(XManagerIcons.userDefIcon);
                return lbl;
            }
        }
}
