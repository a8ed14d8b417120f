package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;
import com.meldavex.rx.xmanager.present.client.TelnetConnectionPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class TelnetConnectionDialog extends PresentationDialog<TelnetConnectionPresentation>
{
    private static final Factory factory = new Factory();
    private JPanel contentPane;
    private JCheckBox overrideLoginSequenceForCheckBox;
    private final RequestResponsePanel requestResponsePanel;
    private JLabel commandPromptLabel;
    private JTextField commandPrompt;
    private JLabel promptTimeoutLabel;
    private JTextField promptTimeout;
    private JCheckBox neverCloseConnection;
    private JButton closeButton;
    private JButton helpButton;
    private JPanel loginPanel;
    private JLabel portLabel;
    private JTextField port;
    private JCheckBox useAlternateXauthCommand;
    private JLabel xauthCommandLabel;
    private JTextField alternateXauthCommand;
    private JButton restoreDefaultsButton;

    public static WindowFactory<TelnetConnectionPresentation> getFactory()
    {
        return factory;
    }

    private static class Factory extends AbstractWindowFactory<TelnetConnectionPresentation>
    {
        public PresentationDialog<TelnetConnectionPresentation> create(Window parent, TelnetConnectionPresentation presentation)
        {
            return new TelnetConnectionDialog(parent, presentation);
        }
    }

    public TelnetConnectionDialog(Window parent, TelnetConnectionPresentation presentation)
    {
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        $$$setupUI$$$();

        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("AdvancedTelnetSettingsDLG_CAPTION"));
        setContentPane(contentPane);
        setDefaultButton(closeButton);

        requestResponsePanel = new TelnetLogonResponsePanel(presentation.getLoginCommandListPresentation());
        loginPanel.add(requestResponsePanel, BorderLayout.CENTER);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(overrideLoginSequenceForCheckBox, "XManager.Client.OverrideLoginSequence");
        helpTipManager.setComponentHelpKey(requestResponsePanel.commandsFrame, "XManager.Client.LoginCommands");
        helpTipManager.setComponentHelpKey(commandPromptLabel, "XManager.Client.CommandPrompt");
        helpTipManager.setComponentHelpKey(commandPrompt, "XManager.Client.CommandPrompt");
        helpTipManager.setComponentHelpKey(promptTimeoutLabel, "XManager.Client.PromptTimeout");
        helpTipManager.setComponentHelpKey(promptTimeout, "XManager.Client.PromptTimeout");
        helpTipManager.setComponentHelpKey(useAlternateXauthCommand, "XManager.Client.UseAlternateXauthCommand");
        helpTipManager.setComponentHelpKey(xauthCommandLabel, "XManager.Client.AlternateXauthCommand");
        helpTipManager.setComponentHelpKey(alternateXauthCommand, "XManager.Client.AlternateXauthCommand");
        helpTipManager.setComponentHelpKey(neverCloseConnection, "XManager.Client.NeverCloseConnection");
        helpTipManager.setComponentHelpKey(portLabel, "XManager.Client.Telnet.Port");
        helpTipManager.setComponentHelpKey(port, "XManager.Client.Telnet.Port");

        bindComponents(presentation);
    }

    private void bindComponents(TelnetConnectionPresentation presentation)
    {
        Bindings.bind(port, presentation.getPortField());
        Bindings.bind(overrideLoginSequenceForCheckBox, presentation.getOverrideHostType());
        Bindings.bind(commandPrompt, presentation.getLoginCommandListPresentation().getCommandPrompt());
        Bindings.bind(promptTimeout, presentation.getLoginCommandListPresentation().getPromptTimeout());
        Bindings.bind(useAlternateXauthCommand, presentation.getUseAlternateXauthCommand());
        Bindings.bind(alternateXauthCommand, presentation.getEffectiveXAuthCommand());
        Bindings.bind(neverCloseConnection, presentation.getNeverCloseConnection());

        Bindings.bind(restoreDefaultsButton, presentation.getRestoreDefaultsCommand());
        Bindings.bind(closeButton, presentation.getCloseCommand());
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.TelnetConnectionDialog"));

        bindDialogSize(presentation.getPreferences().getMutableProperty(ClientPanePreferences.TELNET_DIALOG_SIZE));
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        contentPane = new JPanel();
        contentPane.setLayout(new FormLayout("fill:12dlu:noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:8dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        overrideLoginSequenceForCheckBox = new JCheckBox();
        $$$loadButtonText$$$(overrideLoginSequenceForCheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_CustomizeLoginSequence"));
        contentPane.add(overrideLoginSequenceForCheckBox, new CellConstraints(1, 3, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "fill:max(d;20px):grow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.add(panel1, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        commandPromptLabel = new JLabel();
        $$$loadLabelText$$$(commandPromptLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_CommandPromptExpression"));
        panel1.add(commandPromptLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        commandPrompt = new JTextField();
        commandPrompt.setText("");
        panel1.add(commandPrompt, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        loginPanel = new JPanel();
        loginPanel.setLayout(new BorderLayout(0, 0));
        panel1.add(loginPanel, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        promptTimeoutLabel = new JLabel();
        $$$loadLabelText$$$(promptTimeoutLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_PromptTimeout"));
        panel1.add(promptTimeoutLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        promptTimeout = new JTextField();
        promptTimeout.setColumns(3);
        panel1.add(promptTimeout, new CellConstraints(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        neverCloseConnection = new JCheckBox();
        $$$loadButtonText$$$(neverCloseConnection, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_NeverCloseConnection"));
        contentPane.add(neverCloseConnection, new CellConstraints(1, 11, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        final FormLayout formLayout1 = new FormLayout("fill:max(d;4px):noGrow,left:30dlu:grow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow");
        formLayout1.setColumnGroups(new int[][]{{3, 5}});
        panel2.setLayout(formLayout1);
        contentPane.add(panel2, new CellConstraints(1, 13, 3, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        closeButton = new JButton();
        $$$loadButtonText$$$(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        panel2.add(closeButton, new CellConstraints(3, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        $$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel2.add(helpButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        restoreDefaultsButton = new JButton();
        $$$loadButtonText$$$(restoreDefaultsButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_BTN_RestoreClientDefaults"));
        panel2.add(restoreDefaultsButton, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        useAlternateXauthCommand = new JCheckBox();
        $$$loadButtonText$$$(useAlternateXauthCommand, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_CHK_CustomizeXauthCommand"));
        contentPane.add(useAlternateXauthCommand, new CellConstraints(1, 7, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        contentPane.add(panel3, new CellConstraints(3, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        xauthCommandLabel = new JLabel();
        $$$loadLabelText$$$(xauthCommandLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_XauthCommand"));
        panel3.add(xauthCommandLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        alternateXauthCommand = new JTextField();
        panel3.add(alternateXauthCommand, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        contentPane.add(panel4, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        portLabel = new JLabel();
        $$$loadLabelText$$$(portLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdvancedTelnetSettingsDLG_EDIT_Port"));
        panel4.add(portLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        port = new JTextField();
        port.setColumns(5);
        panel4.add(port, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        commandPromptLabel.setLabelFor(commandPrompt);
        xauthCommandLabel.setLabelFor(alternateXauthCommand);
        portLabel.setLabelFor(port);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return contentPane;
    }

    private void $$$loadLabelText$$$(JLabel component, String text)
    {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for(int i = 0;i < text.length();i++)
        {
            if(text.charAt(i) == '&')
            {
                i++;
                if(i == text.length())
                    break;
                if(!haveMnemonic && text.charAt(i) != '&')
                {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if(haveMnemonic)
        {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void $$$loadButtonText$$$(AbstractButton component, String text)
    {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for(int i = 0;i < text.length();i++)
        {
            if(text.charAt(i) == '&')
            {
                i++;
                if(i == text.length())
                    break;
                if(!haveMnemonic && text.charAt(i) != '&')
                {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if(haveMnemonic)
        {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
