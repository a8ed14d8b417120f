/*
 * Builds the advanced session-settings Swing panel and connects its controls to a
 * SimpleSessionDefinitionPresentation. The constructor runs in a fixed order: setupUI creates and
 * lays out the components, then the cipher combo gets its renderer and key selector, help keys are
 * attached, and bindComponents links each control to a presentation model. Label and checkbox
 * captions come from the XManager resource bundle and pass through an '&'-marker parser that sets
 * mnemonics. A nested EnumStrings subclass maps the four LastClientActionType values to bundle
 * keys.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.EditableComboBox;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel is its own root component, because mainPanel is pointed at this instance before any
 * layout work happens.
 */
public class SessionAdvancedPanel extends JPanel {

    /**
     * Null until createUIComponents runs, after which it refers to this panel; setupUI and
     * $$$getRootComponent$$$ both go through it.
     */
    private JPanel mainPanel;
    private JLabel preferredEncodingLabel;
    private EditableComboBox preferredEncoding;
    private JCheckBox disableCTextUTF8Encoding;
    private JComboBox encryptCombo;
    private JLabel encryptLabel;
    private JCheckBox performIPKeepAlives;
    private JCheckBox traceSessionCheckBox;
    private JCheckBox configureForReplayCheckBox;
    private JLabel imageByteOrderLabel;
    private JComboBox imageByteOrderCombo;

    /**
     * Must be the first step of setupUI, because every later layout and add call there
     * dereferences mainPanel.
     */
    private void createUIComponents() {
        // Put any custom component creation functions in here

        // Link the root component to this
        mainPanel = this;
    }

    /**
     * setupUI has to run before anything else here, since encryptCombo and the other fields stay
     * null until it creates them.
     */
    public SessionAdvancedPanel(SimpleSessionDefinitionPresentation ssdp) {
        setupUI();

        // The renderer and the key selection manager are given the same strings object for the
        // cipher suite values.
        encryptCombo.setRenderer(new EnumListCellRenderer((EnumStrings)CipherSuiteTypeStrings.strings));
        encryptCombo.setKeySelectionManager(new EnumStringsKeySelector((EnumStrings)CipherSuiteTypeStrings.strings));

        // Each label and its control share one help key, so the same help is reached from either
        // component.
        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(encryptLabel, "XManager.Session.General.CipherForServers");
        helpTipManager.setComponentHelpKey(encryptCombo, "XManager.Session.General.CipherForServers");
        helpTipManager.setComponentHelpKey(imageByteOrderLabel, "XManager.Session.General.ImageByteOrder");
        helpTipManager.setComponentHelpKey(imageByteOrderCombo, "XManager.Session.General.ImageByteOrder");
        helpTipManager.setComponentHelpKey(preferredEncodingLabel, "XManager.Session.Advanced.PreferredEncoding");
        helpTipManager.setComponentHelpKey(preferredEncoding, "XManager.Session.Advanced.PreferredEncoding");
        helpTipManager.setComponentHelpKey(disableCTextUTF8Encoding, "XManager.Session.Advanced.DisableCTextUTFEncoding");
        helpTipManager.setComponentHelpKey(performIPKeepAlives, "XManager.Session.NetworkSecurity.SendKeepAlives");
        helpTipManager.setComponentHelpKey(traceSessionCheckBox, "XManager.Session.Advanced.TraceSession");
        helpTipManager.setComponentHelpKey(configureForReplayCheckBox, "XManager.Session.Advanced.ConfigureForReplay");

        // Binding happens last, once every bound component exists and has been configured.
        bindComponents(ssdp);
    }

    /**
     * The keep-alive checkbox is bound through the nested security presentation rather than to a
     * model held directly on ssdp; the editable encoding combo is bound to the remote window
     * manager locale model.
     */
    public void bindComponents(SimpleSessionDefinitionPresentation ssdp) {
        Bindings.bind(encryptCombo, ssdp.getCipherSuiteCombo());
        Bindings.bind(imageByteOrderCombo, ssdp.getImageByteOrderCombo());
        Bindings.bind(preferredEncoding, ssdp.getRemoteWindowManagerLocaleCombo());
        Bindings.bind(disableCTextUTF8Encoding, ssdp.getDisableCTextUTF8EncodingCheckBox());
        Bindings.bind(performIPKeepAlives, ssdp.getSecurityPresentation().getKeepAlivesCheckBox());
        Bindings.bind(traceSessionCheckBox,ssdp.getTraceSessionCheckBox());
        Bindings.bind(configureForReplayCheckBox,ssdp.getConfigureForReplayCheckBox());
    }

    /** @noinspection ALL */
    private void setupUI() {
        createUIComponents();
        // One growing column and fourteen rows: odd rows from 3 on are 4dlu gaps, row 2 is fixed
        // at 33px, and content sits in row 1 (empty placeholder), 2 (cipher), 4 (encoding), 6
        // (image byte order), 8 (CTEXT UTF-8), 10 (keep-alives), 12 (trace) and 14 (replay).
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,center:33px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // A titled border with a null title over an empty border, so in effect it only adds 5
        // pixels of padding on each side.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, 0, 0, null, null));
        final JPanel panel1 = new JPanel();
        // A layout with no columns or rows; this panel just fills row 1 of the main layout.
        panel1.setLayout(new FormLayout("", ""));
        mainPanel.add(panel1, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        // Label column, a 4dlu gap, then the control column; panel3 repeats this pattern for the
        // encoding row.
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        mainPanel.add(panel2, new CellConstraints(1, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        encryptLabel = new JLabel();
        // The bundle text may contain '&' markers, which loadLabelText strips and turns into the
        // label's mnemonic.
        loadLabelText(encryptLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_LIST_EncryptServerSide"));
        panel2.add(encryptLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        encryptCombo = new JComboBox();
        panel2.add(encryptCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        mainPanel.add(panel3, new CellConstraints(1, 4, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        preferredEncodingLabel = new JLabel();
        // Right-clicking the label shows the parent's popup menu instead of none.
        preferredEncodingLabel.setInheritsPopupMenu(true);
        loadLabelText(preferredEncodingLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_LIST_CommandEncoding"));
        panel3.add(preferredEncodingLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        preferredEncoding = new EditableComboBox();
        ((JComboBox)preferredEncoding).setEditable(true);
        panel3.add(preferredEncoding, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        performIPKeepAlives = new JCheckBox();
        loadButtonText(performIPKeepAlives, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_CHK_KeepAlivesEnabled"));
        // LEFT alignment keeps each checkbox at its preferred width instead of stretching it
        // across the growing column.
        mainPanel.add(performIPKeepAlives, new CellConstraints(1, 10, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        traceSessionCheckBox = new JCheckBox();
        loadButtonText(traceSessionCheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_CHK_TraceSession"));
        mainPanel.add(traceSessionCheckBox, new CellConstraints(1, 12, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        configureForReplayCheckBox = new JCheckBox();
        loadButtonText(configureForReplayCheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_CHK_ConfigureForReplay"));
        mainPanel.add(configureForReplayCheckBox, new CellConstraints(1, 14, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        disableCTextUTF8Encoding = new JCheckBox();
        loadButtonText(disableCTextUTF8Encoding, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_CHK_Disable_UTF-8_in_CTEXT"));
        mainPanel.add(disableCTextUTF8Encoding, new CellConstraints(1, 8, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel4 = new JPanel();
        // Unlike the other two label rows, the combo column here has a fixed 91px width.
        panel4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:91px:noGrow", "center:d:noGrow"));
        mainPanel.add(panel4, new CellConstraints(1, 6, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        imageByteOrderLabel = new JLabel();
        loadLabelText(imageByteOrderLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_LIST_ImageByteOrder"));
        panel4.add(imageByteOrderLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        imageByteOrderCombo = new JComboBox();
        panel4.add(imageByteOrderCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Linking each label to its combo lets the label's mnemonic move focus to that combo.
        encryptLabel.setLabelFor(encryptCombo);
        preferredEncodingLabel.setLabelFor(preferredEncoding);
        imageByteOrderLabel.setLabelFor(imageByteOrderCombo);
    }

    /**
     * Returns mainPanel, which after setupUI is this same panel.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    // Strips '&' markers from the text and uses the first marked character as the mnemonic
    private void loadLabelText(JLabel label, String text) {
        // Worked example: "&&Save &As" yields the text "&Save As" with mnemonic 'A' at index 6,
        // because "&&" collapses to one literal '&' and only the first single marker is used.
        StringBuffer buffer = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = 0x00;
        int mnemonicPosition = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A lone '&' at the end of the text is dropped and ends the scan.
                if (i == text.length()) break;

                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken from the stripped text, which is the buffer length just
                    // before the marked character is appended.
                    mnemonicPosition = buffer.length();
                }
            }

            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());

        // Without any marker the text is still set, but no mnemonic or mnemonic index is applied.
        if (foundMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicPosition);
        }
    }

    // Strips '&' markers from the text and uses the first marked character as the mnemonic
    private void loadButtonText(AbstractButton button, String text) {
        // Same '&'-marker parsing as loadLabelText; the only difference is that the result goes to
        // the button's text and mnemonic, which lets the mnemonic activate the button itself.
        StringBuffer buffer = new StringBuffer();
        boolean foundMnemonic = false;
        char mnemonic = 0x00;
        int mnemonicPosition = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing lone '&' is dropped here as well.
                if (i == text.length()) break;

                if (!foundMnemonic && text.charAt(i) != '&') {
                    foundMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicPosition = buffer.length();
                }
            }

            buffer.append(text.charAt(i));
        }

        button.setText(buffer.toString());

        // A later "&x" after the first marker only loses its '&'; the mnemonic stays at the first
        // marked character.
        if (foundMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicPosition);
        }
    }

    /**
     * Gives display-string lookup for the four LastClientActionType values through the XManager
     * bundle, exposed as one shared instance.
     */
    public static class LastClientActionEnumStrings extends EnumStrings<LastClientActionType> {
        /**
         * Created once at class initialisation; the private constructor leaves this as the only
         * instance.
         */
        public static final LastClientActionEnumStrings strings = new LastClientActionEnumStrings();
        /**
         * Builds a fresh map on every call and is only called from the constructor, so it runs
         * once for the single instance.
         */
        private static synchronized Map<LastClientActionType, String> createKeys() {
            Map<LastClientActionType, String> keys = new HashMap<LastClientActionType, String>();
            keys.put(LastClientActionType.DoNothing, "SessionDefDLG_GeneralP_LIST_VALUE_OnLastClient_DoNothing");
            keys.put(LastClientActionType.ExitSession, "SessionDefDLG_GeneralP_LIST_VALUE_OnLastClient_ExitSession");
            keys.put(LastClientActionType.StopSessionAndExit, "SessionDefDLG_GeneralP_LIST_VALUE_OnLastClient_StopSessionAndExit");
            keys.put(LastClientActionType.ResetSession, "SessionDefDLG_GeneralP_LIST_VALUE_OnLastClient_ResetSession");
            return keys;
        }
        private LastClientActionEnumStrings() {
            // The key map has to be built before the superclass constructor call, which is why it
            // comes from a static method.
            super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
        }
    }
}
