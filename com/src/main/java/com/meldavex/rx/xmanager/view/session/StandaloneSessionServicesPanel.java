package com.meldavex.rx.xmanager.view.session;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.MutableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 *
 * @component
 */
public class StandaloneSessionServicesPanel extends JPanel {
    
    private JPanel mainPanel;
    private JRadioButton noneRadio;
    private JRadioButton highLatencyRadio;
    private JTextField hostName;
    private JTextField userName;
    private JLabel hostNameLabel;
    private JLabel userNameLabel;
    private JPasswordField password;
    private JLabel passwordLabel;
    private JLabel compressProtocolLabel;
    private JSlider imageQualitySlider;
    private JLabel imageQualityLowLabel;
    private JLabel imageQualityHighLabel;
    private JComboBox compressionCombo;

    private PropertyChangeListener persistenceComponentListener;


    private void createUIComponents() {
        mainPanel = this;
    }

    public StandaloneSessionServicesPanel(SimpleSessionDefinitionPresentation ssdp) {
        $$$setupUI$$$();
        bindComponents(ssdp);
    }

    private void bindComponents(SimpleSessionDefinitionPresentation ssdp) {
        compressionCombo.setRenderer(new EnumListCellRenderer(CompressionTypeStrings.strings));
        compressionCombo.setKeySelectionManager(new EnumStringsKeySelector(CompressionTypeStrings.strings)); // keyboard selection by displayed compression type names

        // The image quality labels follow the enabled state of the slider.
        PropertyConnector.connect(imageQualitySlider, "enabled", imageQualityLowLabel, "enabled");
        PropertyConnector.connect(imageQualitySlider, "enabled", imageQualityHighLabel, "enabled");

        MutableComponent<SessionPersistenceType> sessionPersistenceComponent = ssdp.getSessionPersistenceComponent();
        Bindings.bind(noneRadio, sessionPersistenceComponent, SessionPersistenceType.NONE);
        Bindings.bind(highLatencyRadio, sessionPersistenceComponent, SessionPersistenceType.HIGH_LATENCY_PERFORMANCE);
        Bindings.bind(hostName, ssdp.getLocationField());
        Bindings.bind(userName, ssdp.getUserNameField());
        Bindings.bind(password, ssdp.getPasswordField());
        Bindings.bind(compressionCombo, ssdp.getCompressionCombo());
        Bindings.bind(imageQualitySlider, ssdp.getCompressionImageQualitySlider());
        // any persistence type other than none is forced to the high latency service
        if (sessionPersistenceComponent.getValue() != SessionPersistenceType.NONE) {
            sessionPersistenceComponent.setValue(SessionPersistenceType.HIGH_LATENCY_PERFORMANCE);
        }
        persistenceComponentListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getNewValue() != SessionPersistenceType.NONE) {
                    sessionPersistenceComponent.setValue(SessionPersistenceType.HIGH_LATENCY_PERFORMANCE);
                }
            }
        };
        WeakPropertyChangeListener.add(sessionPersistenceComponent, persistenceComponentListener);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(noneRadio, "XManager.Session.General.StandaloneNoServices");
        helpTipManager.setComponentHelpKey(highLatencyRadio, "XManager.Session.General.StandaloneHighLatencyPerformanceService");
        helpTipManager.setComponentHelpKey(hostName, "XManager.Session.General.RemoteSessionHost");
        helpTipManager.setComponentHelpKey(hostNameLabel, "XManager.Session.General.RemoteSessionHost");
        helpTipManager.setComponentHelpKey(userName, "XManager.Session.General.RemoteSessionUser");
        helpTipManager.setComponentHelpKey(userNameLabel, "XManager.Session.General.RemoteSessionUser");
        helpTipManager.setComponentHelpKey(password, "XManager.Session.General.RemoteSessionPassword");
        helpTipManager.setComponentHelpKey(passwordLabel, "XManager.Session.General.RemoteSessionPassword");
        helpTipManager.setComponentHelpKey(compressionCombo, "XManager.Session.General.CompressionForServers");
        helpTipManager.setComponentHelpKey(compressProtocolLabel, "XManager.Session.General.CompressionForServers");
        helpTipManager.setComponentHelpKey(imageQualitySlider, "XManager.Session.General.CompressionImageQuality");
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        noneRadio = new JRadioButton();
        this.$$$loadButtonText$$$(noneRadio, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_NoServices"));
        mainPanel.add(noneRadio, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        highLatencyRadio = new JRadioButton();
        this.$$$loadButtonText$$$(highLatencyRadio, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_RADIO_StandaloneHighLatencyPerformanceService"));
        mainPanel.add(highLatencyRadio, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:p:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(panel1, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        hostNameLabel = new JLabel();
        this.$$$loadLabelText$$$(hostNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientHostName"));
        panel1.add(hostNameLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        hostName = new JTextField();
        hostName.setColumns(30);
        panel1.add(hostName, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        userNameLabel = new JLabel();
        this.$$$loadLabelText$$$(userNameLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientUserName"));
        panel1.add(userNameLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        userName = new JTextField();
        userName.setColumns(30);
        panel1.add(userName, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        passwordLabel = new JLabel();
        this.$$$loadLabelText$$$(passwordLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_EDIT_ClientPassword"));
        panel1.add(passwordLabel, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        password = new JPasswordField();
        password.setColumns(30);
        panel1.add(password, new CellConstraints(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        compressProtocolLabel = new JLabel();
        this.$$$loadLabelText$$$(compressProtocolLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_AdvancedP_LIST_CompressServerSide"));
        panel1.add(compressProtocolLabel, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        compressionCombo = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        compressionCombo.setModel(defaultComboBoxModel1);
        panel1.add(compressionCombo, new CellConstraints(3, 7, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:max(d;4px):noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:127px:grow,left:4dlu:noGrow,fill:d:noGrow", "center:d:grow,fill:max(d;4px):noGrow"));
        panel1.add(panel2, new CellConstraints(3, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        imageQualitySlider = new JSlider();
        imageQualitySlider.setMaximum(4);
        imageQualitySlider.setMinorTickSpacing(1);
        imageQualitySlider.setPaintTicks(true);
        imageQualitySlider.setSnapToTicks(true);
        panel2.add(imageQualitySlider, new CellConstraints(4, 2, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        imageQualityLowLabel = new JLabel();
        this.$$$loadLabelText$$$(imageQualityLowLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_Low"));
        panel2.add(imageQualityLowLabel, new CellConstraints(2, 2, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        imageQualityHighLabel = new JLabel();
        this.$$$loadLabelText$$$(imageQualityHighLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_GeneralP_High"));
        panel2.add(imageQualityHighLabel, new CellConstraints(6, 2, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    private void $$$loadLabelText$$$(JLabel component, String text) {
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
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    private void $$$loadButtonText$$$(AbstractButton component, String text) {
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
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
