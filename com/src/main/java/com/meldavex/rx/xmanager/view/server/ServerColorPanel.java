/*
 * Builds a panel for choosing a server colour scheme, with an optional edit button and a checkbox
 * that limits installed colormaps to one, bound to a SimpleSessionDefinitionPresentation. The
 * panel is its own layout root: createUIComponents points mainPanel at this before setupUI lays
 * out the children. The constructor then binds the combo, checkbox and edit button to the
 * presentation and attaches help keys. The anIncludeEditScheme flag controls only whether the edit
 * button is visible.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.session.SimpleSessionDefinitionPresentation;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceKeySelector;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListCellRenderer;
import com.meldavex.rx.xmanager.view.reference.NamedReferenceListModelFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("unused")
public class ServerColorPanel
    extends JPanel
{
    private JPanel mainPanel;
    private JLabel colorSchemeLabel;
    private JComboBox colorSchemeCombo;
    private JButton editSchemeButton;
    private JCheckBox setMaximumColormapsTo1CheckBox;

    private void createUIComponents()
    {
        // setupUI calls this first, so mainPanel is this panel and every layout and add call below
        // applies to the panel itself.
        mainPanel = this;
    }

    /**
     * anIncludeEditScheme hides the edit button when false, but the button is still created, laid
     * out and bound to the presentation's command.
     */
    public ServerColorPanel(SimpleSessionDefinitionPresentation aSessionPresentation, boolean anIncludeEditScheme)
    {
        super();
        // setupUI must run before the bindings, since it assigns every field they use.
        setupUI();

        // The combo is bound with a list-model factory for named references; the renderer picks
        // between a normal and a public colour-scheme icon, and the key selector handles typed
        // selection.
        Bindings.bind(colorSchemeCombo, aSessionPresentation.getColorDatabaseCombo(), NamedReferenceListModelFactory.getInstance());
        colorSchemeCombo.setRenderer(new NamedReferenceListCellRenderer(XManagerIcons.colorSchemeIcon, XManagerIcons.colorSchemePublicIcon));
        colorSchemeCombo.setKeySelectionManager(new NamedReferenceKeySelector());

        Bindings.bind(setMaximumColormapsTo1CheckBox, aSessionPresentation.getSetMaxColormapsToOneCheckBox());

        Bindings.bind(editSchemeButton, aSessionPresentation.getEditColorSchemesCommand());
        editSchemeButton.setVisible(anIncludeEditScheme);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(colorSchemeLabel, "XManager.Server.Color.DatabaseName");
        helpTipManager.setComponentHelpKey(colorSchemeCombo, "XManager.Server.Color.DatabaseName");
        helpTipManager.setComponentHelpKey(setMaximumColormapsTo1CheckBox, "XManager.Server.Color.SetMaxColormapsToOne");
    }

    private void setupUI()
    {
        createUIComponents();
        // Columns are label, gap, a growing combo, gap and the edit button; rows are the combo
        // row, a 4dlu spacer and the checkbox row.
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        colorSchemeLabel = new JLabel();
        loadLabelText(colorSchemeLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_LIST_ColorDatabase"));
        mainPanel.add(colorSchemeLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        colorSchemeCombo = new JComboBox();
        // The combo starts with an empty model; the constructor's bind call runs after this.
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        colorSchemeCombo.setModel(defaultComboBoxModel1);
        mainPanel.add(colorSchemeCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        editSchemeButton = new JButton();
        loadButtonText(editSchemeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_BTN_EditColorDatabase"));
        editSchemeButton.setToolTipText("");
        mainPanel.add(editSchemeButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        setMaximumColormapsTo1CheckBox = new JCheckBox();
        loadButtonText(setMaximumColormapsTo1CheckBox, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("SessionDefDLG_DisplayP_CHK_MaxOneInstalledColormap"));
        // The checkbox spans all five columns, so it lines up under both the label and the edit
        // button.
        mainPanel.add(setMaximumColormapsTo1CheckBox, new CellConstraints(1, 3, 5, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        // Linking the label to the combo makes the label's mnemonic focus the combo.
        colorSchemeLabel.setLabelFor(colorSchemeCombo);

    }

    /**
     * Returns this panel, because mainPanel was set to this.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;
    }

    /**
     * Displays text without its '&' markers and uses the first "&x" as the label's mnemonic. For
     * example, "Color &database:" displays "Color database:" with 'd' at index 6; "&&" displays
     * one '&', and a trailing '&' is dropped.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!mnemonicFound && text.charAt(i) != '&') {
                    // don't add the '&' to the actual text shown,
                    // but do set the mnemonics appropriately
                    mnemonicFound = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());
        if (mnemonicFound) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
    /**
     * Uses the same parsing as loadLabelText but calls setMnemonic, so the key also activates the
     * button or toggles the checkbox.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!mnemonicFound && text.charAt(i) != '&') {
                    // don't add the '&' to the actual text shown,
                    // but do set the mnemonics appropriately
                    mnemonicFound = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        button.setText(buffer.toString());
        if (mnemonicFound) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
