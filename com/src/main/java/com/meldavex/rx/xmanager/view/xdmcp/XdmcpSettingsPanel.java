/*
 * Builds and wires the form for editing one XDMCP definition. The constructor first lays out the
 * panel itself, then installs renderers and key selectors on the two combo boxes and attaches
 * listeners. Finally it binds every control to the matching model from the
 * XDMCPDefinitionPresentation and assigns help keys. Choosing a type in the type combo re-runs
 * setAddressControls, which shows either the host name row or the broadcast address row, never
 * both. Label and button texts come from a resource bundle, with an ampersand marking the mnemonic
 * letter.
 */
package com.meldavex.rx.xmanager.view.xdmcp;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.xmanager.present.xdmcp.XDMCPDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceKeySelector;
import com.meldavex.rx.xmanager.view.reference.NullAllowedNamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.session.XDMCPTypeStrings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class XdmcpSettingsPanel extends JPanel {
    /**
     * Once createUIComponents has run, this points at the panel itself, and the layout code adds
     * its rows to it.
     */
    private JPanel mainPanel;
    private JTextField xdmcpName;
    private JLabel xdmcpNameLabel;
    private JLabel typeLabel;
    /**
     * Holds XDMCPType values; its selection decides which address row is visible.
     */
    private JComboBox xdmcpType;
    private JLabel hostNameLabel;
    private JTextField hostName;
    private JLabel broadcastIPLabel;
    private JTextField broadcastIP;
    private JLabel timeoutLabel;
    private JTextField timeoutField;
    private JLabel defaultSessionLabel;
    private JComboBox defaultSessionCombo;
    private JCheckBox autoStart;

    /**
     * Must run before any layout, so that the root panel is this instance rather than null and the
     * form is built directly into this JPanel.
     */
    private void createUIComponents() {
        mainPanel = this;
    }

    public XdmcpSettingsPanel(XDMCPDefinitionPresentation sdp) {
        // Runs first because every field used below is assigned inside it; using those fields
        // earlier would hit null.
        $$$setupUI$$$();
        // The renderer and the key selector are both built from the same XDMCPTypeStrings table.
        xdmcpType.setRenderer(new EnumListCellRenderer(XDMCPTypeStrings.strings));
        xdmcpType.setKeySelectionManager(new EnumStringsKeySelector(XDMCPTypeStrings.strings));
        timeoutField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Only a fully empty field is replaced with 0 when focus leaves it; whitespace or
                // non-digit text is left as typed.
                if (timeoutField.getText().length() == 0){
                    timeoutField.setText("0");
                }
            }
        });

        defaultSessionCombo.setRenderer(new NullAllowedNamedReferenceListCellRenderer("XClientsP_DefaultSessionG_SessionLIST_VALUE_PromptForSession"));
        defaultSessionCombo.setKeySelectionManager(new NamedReferenceKeySelector());

        // Refreshes the address rows on each action event from the type combo.
        xdmcpType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setAddressControls();
            }
        });
        // Sets the initial visibility from the current selection, since no action event has fired
        // yet; an empty combo counts as XDMCP_DEFAULT.
        setAddressControls();

        bindComponents(sdp);
    }

    /**
     * Connects each control to its presentation model, then gives each label and its control the
     * same help key.
     */
    private void bindComponents(XDMCPDefinitionPresentation sdp) {
        Bindings.bind(xdmcpName, sdp.getName());
        Bindings.bind(hostName, sdp.getXdmcpHost());
        Bindings.bind(broadcastIP, sdp.getXdmcpBroadcastAddress());
        Bindings.bind(xdmcpType, sdp.getXdmcpTypeCombo());
        Bindings.bind(timeoutField, sdp.getXdmcpTimeout());
        Bindings.bind(defaultSessionCombo, sdp.getDefaultSessionCombo());

        Bindings.bind(autoStart, sdp.getAutoStartCheckBox());

        HelpTipManager helpTipManager = HelpTipManager.getInstance();

        helpTipManager.setComponentHelpKey(xdmcpNameLabel, "XManager.XDMCP.ConnectionName");
        helpTipManager.setComponentHelpKey(xdmcpName, "XManager.XDMCP.ConnectionName");
        helpTipManager.setComponentHelpKey(typeLabel, "XManager.Session.General.XdmcpType");
        helpTipManager.setComponentHelpKey(xdmcpType, "XManager.Session.General.XdmcpType");
        helpTipManager.setComponentHelpKey(hostNameLabel, "XManager.Session.General.XdmcpHostName");
        helpTipManager.setComponentHelpKey(hostName, "XManager.Session.General.XdmcpHostName");
        helpTipManager.setComponentHelpKey(broadcastIPLabel, "XManager.Session.General.XdmcpBroadcastAddress");
        helpTipManager.setComponentHelpKey(broadcastIP, "XManager.Session.General.XdmcpBroadcastAddress");
        helpTipManager.setComponentHelpKey(timeoutLabel, "XManager.Session.General.XdmcpTimeout");
        helpTipManager.setComponentHelpKey(timeoutField, "XManager.Session.General.XdmcpTimeout");
        helpTipManager.setComponentHelpKey(autoStart, "XManager.XDMCP.AutoStart");
        helpTipManager.setComponentHelpKey(defaultSessionLabel, "XManager.XDMCP.DefaultSession");
        helpTipManager.setComponentHelpKey(defaultSessionCombo, "XManager.XDMCP.DefaultSession");
    }

    /**
     * Shows exactly one address pair: the broadcast label and field when the type is BROADCAST,
     * otherwise the host name label and field. For example, selecting BROADCAST hides the host row
     * and shows the broadcast row, and switching back reverses this.
     */
    private void setAddressControls() {
        // The cast expects the combo to hold only XDMCPType items; any other item throws
        // ClassCastException.
        XDMCPType type = (XDMCPType)xdmcpType.getSelectedItem();
        if (type == null) {
            type = XDMCPType.XDMCP_DEFAULT;
        }
        broadcastIPLabel.setVisible(type == XDMCPType.BROADCAST);
        broadcastIP.setVisible(type == XDMCPType.BROADCAST);

        hostNameLabel.setVisible(type != XDMCPType.BROADCAST);
        hostName.setVisible(type != XDMCPType.BROADCAST);
    }

    /**
     * Builds the components and layout of the form.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel rootPanel;
        rootPanel = mainPanel;
        // The root layout is one growing column: the form panel sits in row 1, row 2 is a 4dlu gap
        // and the auto-start check box sits in row 3.
        rootPanel.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // No title text is given, so this border only pads the form, built on a 5-pixel empty
        // border.
        rootPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel formPanel;
        formPanel = new JPanel();
        // In the form grid, column 1 holds labels, column 2 is a 4dlu gap and column 3 holds
        // controls and takes extra width. Odd rows hold, in order, name (1), type (3), host (5),
        // broadcast (7), timeout (9) and default session (11). Even rows are gaps of 4dlu, except
        // the 0dlu gap between the host and broadcast rows, of which only one is shown at a time.
        formPanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:0dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        rootPanel.add(formPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JLabel newTypeLabel;
        newTypeLabel = new JLabel();
        typeLabel = newTypeLabel;
        // Each label's text passes through $$$loadLabelText$$$, which strips the mnemonic marker
        // before display.
        $$$loadLabelText$$$(newTypeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPSettingsDLG_LIST_XdmcpType"));
        formPanel.add(newTypeLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox newTypeCombo;
        newTypeCombo = new JComboBox();
        xdmcpType = newTypeCombo;
        formPanel.add(newTypeCombo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel newTimeoutLabel;
        newTimeoutLabel = new JLabel();
        timeoutLabel = newTimeoutLabel;
        $$$loadLabelText$$$(newTimeoutLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPSettingsDLG_EDIT_XDMCPTimeout"));
        formPanel.add(newTimeoutLabel, new CellConstraints(1, 9, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField newTimeoutField;
        newTimeoutField = new JTextField();
        timeoutField = newTimeoutField;
        // Three columns gives a narrow preferred width, and LEFT alignment keeps the field at that
        // width instead of stretching it across column 3 like the name and host fields.
        newTimeoutField.setColumns(3);
        formPanel.add(newTimeoutField, new CellConstraints(3, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel newDefaultSessionLabel;
        newDefaultSessionLabel = new JLabel();
        defaultSessionLabel = newDefaultSessionLabel;
        $$$loadLabelText$$$(newDefaultSessionLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPSettingsDLG_LIST_DefaultSession"));
        formPanel.add(newDefaultSessionLabel, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox newDefaultSessionCombo;
        newDefaultSessionCombo = new JComboBox();
        defaultSessionCombo = newDefaultSessionCombo;
        formPanel.add(newDefaultSessionCombo, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel newNameLabel;
        newNameLabel = new JLabel();
        xdmcpNameLabel = newNameLabel;
        $$$loadLabelText$$$(newNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPSettingsDLG_EDIT_XDMCPConnectionName"));
        formPanel.add(newNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField newNameField;
        newNameField = new JTextField();
        xdmcpName = newNameField;
        formPanel.add(newNameField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel newHostNameLabel;
        newHostNameLabel = new JLabel();
        hostNameLabel = newHostNameLabel;
        $$$loadLabelText$$$(newHostNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPSettingsDLG_EDIT_XdmcpHostName"));
        formPanel.add(newHostNameLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField newHostNameField;
        newHostNameField = new JTextField();
        hostName = newHostNameField;
        formPanel.add(newHostNameField, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel newBroadcastLabel;
        newBroadcastLabel = new JLabel();
        broadcastIPLabel = newBroadcastLabel;
        $$$loadLabelText$$$(newBroadcastLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPAddressDLG_EDIT_XdmcpBroadcastAddress"));
        formPanel.add(newBroadcastLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField newBroadcastField;
        newBroadcastField = new JTextField();
        broadcastIP = newBroadcastField;
        formPanel.add(newBroadcastField, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox newAutoStartBox;
        newAutoStartBox = new JCheckBox();
        autoStart = newAutoStartBox;
        $$$loadButtonText$$$(newAutoStartBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XDMCPSettingsDLG_BTN_AutoStart"));
        // The check box goes straight into the root panel, below the form grid rather than inside
        // it, so it does not line up with the label column.
        rootPanel.add(newAutoStartBox, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Linking a label to its control lets the label's mnemonic move focus to that control.
        newTypeLabel.setLabelFor(newTypeCombo);
        newDefaultSessionLabel.setLabelFor(newDefaultSessionCombo);
        newNameLabel.setLabelFor(newNameField);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns this panel, since mainPanel was set to this.
        return mainPanel;
    }

    /**
     * Sets the label text; the first '&' that is not doubled marks the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Builds the visible text while scanning for the mnemonic marker. Each ampersand is
        // dropped and the character after it is kept, so a doubled ampersand yields one literal
        // ampersand; only the first single ampersand sets the mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the ampersand itself; the character after it is appended below as ordinary
                // text.
                i++;
                // A trailing ampersand has nothing after it and is simply dropped.
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // This is an index into the output text, not the input, since dropped
                    // ampersands shift positions. For example, 'Save && &Exit' gives 'Save & Exit'
                    // with mnemonic 'E' at index 7.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        // Text with no single ampersand, including an empty string, sets only the text.
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Sets the button text; the first '&' that is not doubled marks the mnemonic.
     *
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Uses the same scan as $$$loadLabelText$$$; for example, '&Start' shows 'Start' with
        // mnemonic 'S' at index 0.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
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
            // On a button, setMnemonic makes the key combination trigger the check box itself,
            // whereas a label's displayed mnemonic moves focus to its linked control.
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
