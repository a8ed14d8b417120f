/*
 * Builds the document-modal SSH settings dialog for an SSHConnectionPresentation: a tabbed pane
 * above a row of Restore Defaults, Close and Help buttons. The constructor lays out the widgets
 * first. It then adds the tabs that the presentation's application type calls for. Last, it binds
 * the buttons to the presentation's commands and the dialog size to a preferences property.
 * Callers get instances through the shared factory returned by getFactory, which just calls the
 * constructor.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.client.SSHConnectionPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class SSHConnectionDialog extends PresentationDialog<SSHConnectionPresentation> {
    /**
     * A single stateless factory instance is shared by every caller of getFactory.
     */
    private static final Factory factory = new Factory();

    private JPanel contentPane;
    private JTabbedPane tabbedPane;
    private JButton closeButton;
    private JButton helpButton;
    private JButton restoreDefaultsButton;

    public static WindowFactory<SSHConnectionPresentation> getFactory() {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<SSHConnectionPresentation> {
        @Override
        public PresentationDialog<SSHConnectionPresentation> create(Window parent, SSHConnectionPresentation presentation) {
            return new SSHConnectionDialog(parent, presentation);
        }
    }

    public SSHConnectionDialog(Window parent, SSHConnectionPresentation presentation) {
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        // Must run first, because the content pane, tabbed pane and buttons stay null until it
        // creates them, and every later step in the constructor uses them.
        $$$setupUI$$$();

        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        this.setTitle(resources.getString("AdvancedSshSettingsDLG_CAPTION"));
        this.setContentPane(contentPane);
        this.setDefaultButton(closeButton);

        tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_GeneralP_PANEL"), new SSHGeneralPanel(presentation));
        // General and Encryption always get a tab, and so does Authentication, though its panel
        // varies: the full panel for XManager, the basic one otherwise.
        if (presentation.getApplicationType().isXManager()){
            tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_AuthenticationP_CAPTION"), new SSHAuthenticationPanel(presentation));
        } else {
            tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_AuthenticationP_CAPTION"), new SSHBasicAuthenticationPanel(presentation));
        }
        tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_EncryptionP_CAPTION"), new SSHEncryptionPanel(presentation));

        // At most one proxy tab is added, and the checks run in order: the RWeb proxy panel in
        // RWeb edit mode, else the full SOCKS panel for XManager outside RWeb user mode, else the
        // simple SOCKS panel for admin. For example, an XManager type in RWeb user mode that is
        // not admin gets no proxy tab.
        if (presentation.getApplicationType().isRwebEditMode()){
            tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_RWebProxyP_CAPTION"), new SSHProxyPanel(presentation));
        } else if (!presentation.getApplicationType().isRwebUserMode() && presentation.getApplicationType().isXManager()){
            tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_SocksProxyP_CAPTION"), new SSHSocksProxyPanel(presentation));
        } else if (presentation.getApplicationType().isAdmin()){
            tabbedPane.add(resources.getString("AdvancedSshSettingsDLG_SocksProxyP_CAPTION"), new SSHSimpleSocksProxyPanel(presentation));
        }

        bindComponents(presentation);
    }

    private void bindComponents(SSHConnectionPresentation presentation) {
        Bindings.bind(restoreDefaultsButton, presentation.getRestoreDefaultsCommand());
        Bindings.bind(closeButton, presentation.getCloseCommand());
        // Help is the only button whose command is not taken from the presentation; it is built
        // here from this dialog and a fixed help topic key.
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.SshConnectionDialog"));

        // Ties the dialog's size to the mutable SSH_DIALOG_SIZE preference property of the
        // presentation's preferences.
        bindDialogSize(presentation.getPreferences().getMutableProperty(ClientPanePreferences.SSH_DIALOG_SIZE));
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Three rows: the tabbed pane, which takes all spare height, then a fixed 4dlu gap, then
        // the button row at its preferred height.
        contentPane.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        tabbedPane = new JTabbedPane();
        contentPane.add(tabbedPane, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        // Button row columns: Restore Defaults, then a growing spacer of at least 30dlu that
        // pushes the rest right, then Close, a 4dlu gap and Help. Columns 3 and 5 are grouped, so
        // Close and Help get equal widths.
        panel1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:30dlu:grow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        ((FormLayout)panel1.getLayout()).setColumnGroups(new int[][]{{3, 5}});
        contentPane.add(panel1, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        closeButton = new JButton();
        $$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        panel1.add(closeButton, new CellConstraints(3, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        $$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        restoreDefaultsButton = new JButton();
        // The Restore Defaults caption uses the Telnet settings dialog's resource key.
        $$$loadButtonText$$$(restoreDefaultsButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_BTN_RestoreClientDefaults"));
        panel1.add(restoreDefaultsButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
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
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Turns a caption with ampersand markers into button text plus a mnemonic. A '&' marks the
        // next character as the mnemonic and is dropped, '&&' gives a literal '&', and only the
        // first marker counts. For example, "Save &As" gives the text "Save As" and mnemonic 'A'
        // at index 5.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for( int i = 0; i < text.length(); i++ ){
            if( text.charAt(i) == '&' ){
                i++;
                // A lone '&' at the very end is dropped and sets no mnemonic.
                if( i == text.length() ){ break; }
                if( !haveMnemonic && text.charAt(i) != '&' ){
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index points into the output text, not the input, because each removed
                    // ampersand shifts the positions after it.
                    mnemonicIndex = result.length();
                }
            }
            result.append( text.charAt(i) );
        }
        component.setText(result.toString());
        // With no marker in the caption, the button's mnemonic settings are left untouched.
        if( haveMnemonic ){
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
