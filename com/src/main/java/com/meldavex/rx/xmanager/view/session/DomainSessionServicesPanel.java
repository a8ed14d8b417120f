/*
 * Builds the session-services part of a session form: four radio buttons for the persistence type,
 * a timeout checkbox row, and a compression block with a combo box and a five-position
 * image-quality slider. The constructor first runs setupUi to create and lay out every component
 * with nested JGoodies FormLayouts. It then gives the combo an enum renderer and key selector,
 * ties labels' and panels' enabled state to their controls with PropertyConnector, and binds each
 * control to a SimpleSessionDefinitionPresentation. All four radios bind to one shared
 * MutableComponent, each with its own SessionPersistenceType value.
 */
package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.jgoodies.binding.beans.PropertyConnector;

import java.awt.Container;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DomainSessionServicesPanel extends JPanel
{
   /**
    * The component fields are all assigned inside setupUi, so none of them may be used before the
    * constructor has called it.
    */
   private JPanel mainPanel;
   private JRadioButton noneRadio;
   private JRadioButton suspendResumeRadio;
   private JRadioButton highLatencyRadio;
   private JRadioButton faultToleranceRadio;
   private JCheckBox suspendedTimeoutCheckBox;
   private JTextField suspendedTimeoutField;
   private JLabel suspendedTimeoutLabel;
   private JComboBox compressionCombo;
   private JLabel compressProtocolLabel;
   private JSlider imageQualitySlider;
   private JPanel compressionSettingsPanel;
   private JLabel imageQualityLowLabel;
   private JLabel imageQualityHighLabel;


   /**
    * Makes this panel the root that setupUi fills; must run before mainPanel is read.
    */
   private void createUiComponents(){
      mainPanel = this;
   }

    /**
     * Construct
     */
    public DomainSessionServicesPanel(SimpleSessionDefinitionPresentation ssdp)
    {
        // Create UI components
        setupUi();

        //additional component initialization work
        compressionCombo.setRenderer(new EnumListCellRenderer(CompressionTypeStrings.strings));
        // The renderer and the key selector use the same CompressionTypeStrings instance for the
        // combo's entries.
        compressionCombo.setKeySelectionManager(new EnumStringsKeySelector(CompressionTypeStrings.strings));

        // setup enabling/disabling
        PropertyConnector.connect(suspendedTimeoutCheckBox, "enabled", suspendedTimeoutLabel, "enabled");
        // The whole compression settings panel and the protocol label follow the combo, so one
        // enabled switch controls the block.
        PropertyConnector.connect(compressionCombo, "enabled", compressionSettingsPanel, "enabled");
        PropertyConnector.connect(compressionCombo, "enabled", compressProtocolLabel, "enabled");
        // The Low and High labels at each end of the slider follow the slider's enabled state.
        PropertyConnector.connect(imageQualitySlider, "enabled", imageQualityLowLabel, "enabled");
        PropertyConnector.connect(imageQualitySlider, "enabled", imageQualityHighLabel, "enabled");

        // Binding comes after the renderer and connectors, once every bound component exists.
        bindComponents(ssdp);
    }

    private void bindComponents(SimpleSessionDefinitionPresentation ssdp)
    {
        // bind using MutableComponent for the radio setting group
        MutableComponent<SessionPersistenceType> sptComponent = ssdp.getSessionPersistenceComponent();
        // Each radio gets the same sptComponent but a different constant, so the four buttons
        // together reflect the one persistence value.
        Bindings.bind(noneRadio, sptComponent, SessionPersistenceType.NONE);
        Bindings.bind(suspendResumeRadio, sptComponent, SessionPersistenceType.SUSPEND_RESUME);
        Bindings.bind(highLatencyRadio, sptComponent, SessionPersistenceType.HIGH_LATENCY_PERFORMANCE);
        Bindings.bind(faultToleranceRadio, sptComponent, SessionPersistenceType.FAULT_TOLERANCE);

        // The checkbox and the timeout field are bound to separate presentation components; their
        // enabled state is not linked here.
        Bindings.bind(suspendedTimeoutCheckBox, ssdp.getSuspendTimeoutCheckBox());
        Bindings.bind(suspendedTimeoutField, ssdp.getSuspendTimeoutField());

        Bindings.bind(compressionCombo, ssdp.getCompressionCombo());
        Bindings.bind(imageQualitySlider, ssdp.getCompressionImageQualitySlider());

        // set up internal help facility
        HelpTipManager manager = HelpTipManager.getInstance();
        // The timeout checkbox, field and label share one key, and the combo shares one with its
        // label; the Low and High labels get none.
        manager.setComponentHelpKey(noneRadio, "XManager.Session.General.NoServices");
        manager.setComponentHelpKey(suspendResumeRadio, "XManager.Session.General.SuspendResumeService");
        manager.setComponentHelpKey(highLatencyRadio, "XManager.Session.General.HighLatencyPerformanceService");
        manager.setComponentHelpKey(faultToleranceRadio, "XManager.Session.General.FaultToleranceService");
        manager.setComponentHelpKey(suspendedTimeoutCheckBox, "XManager.Session.General.SuspendTimeout");
        manager.setComponentHelpKey(suspendedTimeoutField, "XManager.Session.General.SuspendTimeout");
        manager.setComponentHelpKey(suspendedTimeoutLabel, "XManager.Session.General.SuspendTimeout");
        manager.setComponentHelpKey(compressionCombo, "XManager.Session.General.CompressionForServers");
        manager.setComponentHelpKey(compressProtocolLabel, "XManager.Session.General.CompressionForServers");
        manager.setComponentHelpKey(imageQualitySlider, "XManager.Session.General.CompressionImageQuality");
    }

    /**
     * Creates the UI structure for this class
     */
    private void setupUi()
    {
        createUiComponents();

        // build panel
        final Container panel1 = mainPanel;
        // Rows alternate content and 4dlu gaps, so content sits in rows 1, 3, 5, 7, 9, 11 and 13;
        // the radios use 1 to 7, the timeout row 9, and compression 11.
        panel1.setLayout(new com.jgoodies.forms.layout.FormLayout(
        "fill:d:grow", // columns
        "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow")); // rows
        final JRadioButton radioButton1 = new JRadioButton();
        noneRadio = radioButton1;
        loadButtonText(radioButton1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_NoServices"));
        panel1.add(radioButton1, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton radioButton2 = new JRadioButton();
        suspendResumeRadio = radioButton2;
        loadButtonText(radioButton2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_SuspendResumeService"));
        panel1.add(radioButton2, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton radioButton3 = new JRadioButton();
        highLatencyRadio = radioButton3;
        loadButtonText(radioButton3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_HighLatencyPerformanceService"));
        panel1.add(radioButton3, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton radioButton4 = new JRadioButton();
        faultToleranceRadio = radioButton4;
        loadButtonText(radioButton4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_FaultToleranceService"));
        panel1.add(radioButton4, new com.jgoodies.forms.layout.CellConstraints(1, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        // Columns: an empty 10dlu indent under the radios, then the checkbox, the field and the
        // suffix label, with 2dlu gaps between them.
        panel2.setLayout(new com.jgoodies.forms.layout.FormLayout(
        "fill:10dlu:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:2dlu:noGrow,fill:d:noGrow,left:2dlu:noGrow,fill:max(d;4px):noGrow", // columns
        "center:d:noGrow")); // rows
        panel1.add(panel2, new com.jgoodies.forms.layout.CellConstraints(1, 9, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox checkBox1 = new JCheckBox();
        suspendedTimeoutCheckBox = checkBox1;
        // The checkbox holds the prefix wording and the label in column 7 the suffix, so the row
        // reads as one sentence around the number field.
        loadButtonText(checkBox1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_CHK_StopSuspendedSessionAfterTimeoutPrefix"));
        panel2.add(checkBox1, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField textField1 = new JTextField();
        suspendedTimeoutField = textField1;
        textField1.setColumns(7);
        // 4 is SwingConstants.RIGHT, so the number is right-aligned in its seven-column field.
        textField1.setHorizontalAlignment(4);
        panel2.add(textField1, new com.jgoodies.forms.layout.CellConstraints(5, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label1 = new JLabel();
        suspendedTimeoutLabel = label1;
        loadLabelText(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_EDIT_StopSuspendedSessionAfterTimeoutSuffix"));
        panel2.add(label1, new com.jgoodies.forms.layout.CellConstraints(7, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel3 = new JPanel();
        compressionSettingsPanel = panel3;
        // A fixed 502-pixel column, a 5dlu gap and an 11-pixel column, in one 71-pixel row; panel4
        // spans all three columns.
        panel3.setLayout(new com.jgoodies.forms.layout.FormLayout(
        "fill:502px:noGrow,left:5dlu:noGrow,fill:11px:noGrow", // columns
        "center:71px:noGrow")); // rows
        panel1.add(panel3, new com.jgoodies.forms.layout.CellConstraints(1, 11, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // The empty border with an empty title adds neither spacing nor visible text.
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel4 = new JPanel();
        // The protocol label sits in column 3 after a 13dlu indent and the combo in column 5; row
        // 3 holds the slider panel under the combo.
        panel4.setLayout(new com.jgoodies.forms.layout.FormLayout(
        "fill:max(d;4px):noGrow,left:13dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", // columns
        "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow")); // rows
        panel3.add(panel4, new com.jgoodies.forms.layout.CellConstraints(1, 1, 3, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox comboBox1 = new JComboBox();
        compressionCombo = comboBox1;
        comboBox1.setModel(new DefaultComboBoxModel());
        panel4.add(comboBox1, new com.jgoodies.forms.layout.CellConstraints(5, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label2 = new JLabel();
        compressProtocolLabel = label2;
        loadLabelText(label2, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_LIST_CompressServerSide"));
        panel4.add(label2, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel5 = new JPanel();
        // Low label, growing slider and High label, with 4dlu gaps; the first row grows while the
        // content goes in row 2.
        panel5.setLayout(new com.jgoodies.forms.layout.FormLayout(
        "fill:d:noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:d:noGrow", // columns
        "center:d:grow,center:max(d;4px):noGrow")); // rows
        // Column 5, row 3 puts the slider group directly under the combo box.
        panel4.add(panel5, new com.jgoodies.forms.layout.CellConstraints(5, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JSlider slider1 = new JSlider();
        imageQualitySlider = slider1;
        // The minimum stays at JSlider's default 0, giving positions 0 to 4; the default value 50
        // is clamped to 4 until the binding sets it.
        slider1.setMaximum(4);
        slider1.setMinorTickSpacing(1);
        slider1.setPaintLabels(false);
        slider1.setPaintTicks(true);
        slider1.setPaintTrack(true);
        // With spacing 1 and snapping, the knob stops only at the five whole positions, each drawn
        // with a tick.
        slider1.setSnapToTicks(true);
        slider1.setValueIsAdjusting(false);
        panel5.add(slider1, new com.jgoodies.forms.layout.CellConstraints(3, 2, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label3 = new JLabel();
        imageQualityLowLabel = label3;
        loadLabelText(label3, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_Low"));
        panel5.add(label3, new com.jgoodies.forms.layout.CellConstraints(1, 2, 1, 1, com.jgoodies.forms.layout.CellConstraints.RIGHT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel label4 = new JLabel();
        imageQualityHighLabel = label4;
        loadLabelText(label4, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_High"));
        panel5.add(label4, new com.jgoodies.forms.layout.CellConstraints(5, 2, 1, 1, com.jgoodies.forms.layout.CellConstraints.LEFT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @return the root component of this class, typically the main panel this class creates.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;
    }

    /**
     * Same parsing as in loadButtonText but sets the label's displayed mnemonic: "&Low" gives
     * "Low" with mnemonic L at index 0, "A && B" gives "A & B" with none, and a trailing ampersand
     * is dropped.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonicChar = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '&') {
                ++i;
                if (i == text.length()) {
                    break;
                }
                if ((!mnemonicFound) && (text.charAt(i) != '&')) {
                    mnemonicFound = true;
                    mnemonicChar = text.charAt(i);
                    // The index is the position in the stripped text being built, so "Set &Time"
                    // gives 4.
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());
        if (mnemonicFound) {
            label.setDisplayedMnemonic(mnemonicChar);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Strips ampersand markers from a button caption; only the first marked character that is not
     * itself an ampersand becomes the mnemonic, and "&&" yields a literal ampersand.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonicChar = 0;
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '&') {
                ++i;
                if (i == text.length()) {
                    break;
                }
                if ((!mnemonicFound) && (text.charAt(i) != '&')) {
                    mnemonicFound = true;
                    mnemonicChar = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        button.setText(buffer.toString());
        if (mnemonicFound) {
            // setMnemonic with a char makes a lowercase letter into the uppercase key code, and
            // the displayed index underlines the marked character in the stripped text.
            button.setMnemonic(mnemonicChar);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
