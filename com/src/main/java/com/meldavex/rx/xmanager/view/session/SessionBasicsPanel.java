/*
 * Builds the general session settings panel: a session name field, two window-mode radio buttons,
 * an on-last-client action combo with a delay field, auto-start and disable-sharing checkboxes, an
 * instance limit, and a titled area for remote session services. The panel is its own layout root,
 * because createUIComponents points mainPanel at this before setupUI lays the components out. The
 * constructor then puts a standalone or domain services panel into the services area, depending on
 * the application type. Next it registers help keys for each control and binds every control to a
 * SimpleSessionDefinitionPresentation. The combo box's renderer and key selector both use the
 * last-client action string table kept in SessionAdvancedPanel.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Everything is placed directly on this panel; callers embed the panel itself rather than a
 * separate inner root.
 */
public class SessionBasicsPanel extends JPanel {
    /**
     * Always the same object as this, set in createUIComponents; setupUI and
     * $$$getRootComponent$$$ read it through this alias.
     */
    private JPanel mainPanel;
    private JLabel sessionNameLabel;
    private JTextField sessionName;
    private JRadioButton singleWindowMode;
    private JRadioButton multiWindowMode;
    /**
     * A BorderLayout container that setupUI leaves empty; the constructor fills its CENTER with
     * the services panel chosen for the application type.
     */
    private JPanel sessionServicesPanel;
    private JLabel onLastClientLabel;
    private JComboBox onLastClientComboBox;
    private JLabel delayLabel;
    private JTextField delayField;
    private JCheckBox autoStart;
    private JCheckBox disableSharing;
    private JCheckBox limitInstances;
    private JTextField instanceLimit;

    // Constructors, helpers, etc
    // ==================================================================================================================================================
    private void createUIComponents() {
        // Must run before setupUI reads mainPanel, or setLayout would be called on null.
        mainPanel = this;
    }

    /**
     * Steps run in order: build the layout, add the services subpanel, register help keys, then
     * bind, so every field is set before anything uses it.
     */
    public SessionBasicsPanel(ApplicationType applicationType, SimpleSessionDefinitionPresentation ssdp) {
        setupUI();

        // Standalone mode gets StandaloneSessionServicesPanel and any other mode gets
        // DomainSessionServicesPanel; both receive the same presentation, so their controls bind
        // to the same model as this panel.
        if (applicationType.isStandaloneMode()) {
            sessionServicesPanel.add(new StandaloneSessionServicesPanel(ssdp), BorderLayout.CENTER);
        } else {
            sessionServicesPanel.add(new DomainSessionServicesPanel(ssdp), BorderLayout.CENTER);
        }

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // Each label gets the same key as the control it names, so either one shows the same help
        // tip.
        helpTipManager.setComponentHelpKey(sessionNameLabel, "XManager.Session.General.SessionName");
        helpTipManager.setComponentHelpKey(sessionName, "XManager.Session.General.SessionName");
        helpTipManager.setComponentHelpKey(singleWindowMode, "XManager.Server.Windowing.SingleWindowMode");
        helpTipManager.setComponentHelpKey(multiWindowMode, "XManager.Server.Windowing.MultiWindowMode");
        helpTipManager.setComponentHelpKey(onLastClientLabel, "XManager.Session.Advanced.OnLastClient");
        helpTipManager.setComponentHelpKey(onLastClientComboBox, "XManager.Session.Advanced.OnLastClient");
        helpTipManager.setComponentHelpKey(delayLabel, "XManager.Session.Advanced.LastClientActionDelay");
        helpTipManager.setComponentHelpKey(delayField, "XManager.Session.Advanced.LastClientActionDelay");
        helpTipManager.setComponentHelpKey(autoStart, "XManager.Session.General.AutoStart");
        helpTipManager.setComponentHelpKey(disableSharing, "XManager.Session.General.DisableSharing");
        helpTipManager.setComponentHelpKey(limitInstances, "XManager.Session.General.InstanceLimitEnabled");
        helpTipManager.setComponentHelpKey(instanceLimit, "XManager.Session.General.InstanceLimit");

        // Binding comes last so that the services subpanel and help keys are already in place.
        bindComponents(ssdp);
    }

    // bind all the components
    private void bindComponents(SimpleSessionDefinitionPresentation ssdp) {
        Bindings.bind(sessionName, ssdp.getName());
        Bindings.bind(singleWindowMode, ssdp.getSingleWindowModeRadio());
        Bindings.bind(multiWindowMode, ssdp.getMultipleWindowModeRadio());
        // The renderer and key selector are set before binding and share one string table, so
        // letters typed into the combo match the text it shows for each enum value.
        onLastClientComboBox.setRenderer(new EnumListCellRenderer(SessionAdvancedPanel.LastClientActionEnumStrings.strings));
        onLastClientComboBox.setKeySelectionManager(new EnumStringsKeySelector(SessionAdvancedPanel.LastClientActionEnumStrings.strings));
        // The combo items and selection come from the presentation; setupUI leaves the combo
        // empty.
        Bindings.bind(onLastClientComboBox, ssdp.getLastClientActionCombo());
        Bindings.bind(delayField, ssdp.getLastClientActionDelayField());
        Bindings.bind(autoStart, ssdp.getAutoStartCheckBox());
        Bindings.bind(disableSharing, ssdp.getDisableSharingCheckBox());
        // The checkbox and the limit field below bind to separate presentation properties; any
        // link between them, such as enabling the field, comes from the presentation.
        Bindings.bind(limitInstances, ssdp.getLimitInstancesCheckBox());
        Bindings.bind(instanceLimit, ssdp.getInstanceLimitField());
    }

    // GUI designer generated code.
    private void setupUI() {
        // Creates the root alias first; this must come before the line below, which reads the
        // field into a local.
        createUIComponents();
        JPanel mainPanel1 = this.mainPanel;
        // Three columns: label, 4dlu gap, growing field. The sixteen rows alternate content and
        // 4dlu gaps; the content rows are 1 name, 3 window mode, 5 last-client action, 7 delay, 9
        // auto start, 11 disable sharing, 13 instance limit, and 15 services.
        mainPanel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow,top:4dlu:noGrow"));
        // The null title leaves only the 5-pixel empty border, used as padding.
        mainPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel label1 = new JLabel();
        this.sessionNameLabel = label1;
        this.loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_EDIT_SessionName"));
        mainPanel1.add(label1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JTextField textField1 = new JTextField();
        this.sessionName = textField1;
        mainPanel1.add(textField1, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(0, 0));
        this.sessionServicesPanel = panel1;
        // Spans all three columns and rows 15–16 (the content row plus the trailing gap), aligned
        // to the top so that extra height does not stretch the services box.
        mainPanel1.add(panel1, new CellConstraints(1, 15, 3, 2, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        panel1.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_GROUP_RemoteSessionServices"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JPanel panel2 = new JPanel();
        // Stacks the two window-mode radio buttons in rows 1 and 3 with a 4dlu gap between them.
        panel2.setLayout(new FormLayout("fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel1.add(panel2, new CellConstraints(1, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JRadioButton radioButton1 = new JRadioButton();
        this.singleWindowMode = radioButton1;
        this.loadButtonText(radioButton1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_WindowMode_UseXTerminalDesktop"));
        panel2.add(radioButton1, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JRadioButton radioButton2 = new JRadioButton();
        this.multiWindowMode = radioButton2;
        this.loadButtonText(radioButton2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_WindowMode_UseOsDesktop"));
        panel2.add(radioButton2, new CellConstraints(1, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel panel3 = new JPanel();
        // Of the four columns, the label uses column 1 and the combo column 3; column 4 stays
        // empty.
        panel3.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,fill:d:noGrow", "center:max(d;4px):noGrow"));
        mainPanel1.add(panel3, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel label2 = new JLabel();
        this.onLastClientLabel = label2;
        this.loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_LIST_OnLastClient"));
        panel3.add(label2, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JComboBox comboBox1 = new JComboBox();
        this.onLastClientComboBox = comboBox1;
        panel3.add(comboBox1, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JCheckBox checkBox1 = new JCheckBox();
        this.autoStart = checkBox1;
        this.loadButtonText(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_CHK_AutoStart"));
        mainPanel1.add(checkBox1, new CellConstraints(1, 9, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JCheckBox checkBox2 = new JCheckBox();
        this.disableSharing = checkBox2;
        this.loadButtonText(checkBox2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_CHK_DisableSharing"));
        mainPanel1.add(checkBox2, new CellConstraints(1, 11, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel panel4 = new JPanel();
        panel4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:grow"));
        mainPanel1.add(panel4, new CellConstraints(1, 13, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JCheckBox checkBox3 = new JCheckBox();
        this.limitInstances = checkBox3;
        this.loadButtonText(checkBox3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_CHK_LimitInstances"));
        panel4.add(checkBox3, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JTextField textField2 = new JTextField();
        this.instanceLimit = textField2;
        // Six columns is only the preferred width hint; the field can still hold longer text.
        textField2.setColumns(6);
        panel4.add(textField2, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JPanel panel5 = new JPanel();
        // The fixed 15px first column stays empty and indents the delay row beneath the
        // on-last-client row; the label goes in column 3 and the field in column 5.
        panel5.setLayout(new FormLayout("fill:15px:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:max(d;4px):noGrow"));
        mainPanel1.add(panel5, new CellConstraints(1, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JTextField textField3 = new JTextField();
        this.delayField = textField3;
        textField3.setColumns(5);
        panel5.add(textField3, new CellConstraints(5, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        JLabel label3 = new JLabel();
        this.delayLabel = label3;
        this.loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_EDIT_Delay"));
        panel5.add(label3, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Links each label to its input so that the label's mnemonic moves focus to that field or
        // combo.
        label1.setLabelFor(textField1);
        label2.setLabelFor(comboBox1);
        label3.setLabelFor(textField3);

    }

    /**
     * Returns this panel through the alias field.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Removes '&' markers and uses the first single '&' as the mnemonic. Example: "&&Save &As"
     * gives "&Save As" with mnemonic 'A' at index 6, because the doubled '&' is written once as a
     * literal.
     */
    private void loadLabelText(JLabel label, String value) {
        StringBuffer sb = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '&') {
                i++;
                // A lone '&' at the end of the string is dropped and stops the scan.
                if (i == value.length()) break;
                if (!foundMnemonic && value.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = value.charAt(i);
                    // The index counts characters already written to the output, so it lines up
                    // with the displayed text.
                    mnemonicIndex = sb.length();
                }
            }
            sb.append(value.charAt(i));
        }
        label.setText(sb.toString());
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same parsing as loadLabelText, applied to radio buttons and checkboxes; setMnemonic lets Alt
     * plus the key toggle or select the button.
     */
    private void loadButtonText(AbstractButton button, String value) {
        StringBuffer sb = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '&') {
                i++;
                if (i == value.length()) break;
                if (!foundMnemonic && value.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = value.charAt(i);
                    mnemonicIndex = sb.length();
                }
            }
            sb.append(value.charAt(i));
        }
        button.setText(sb.toString());
        if (foundMnemonic) {
            // setMnemonic(char) maps a lowercase letter to its uppercase key code, so "&auto" and
            // "&Auto" respond to the same key.
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
