/*
 * Builds a document-modal dialog with one combo box for choosing a colormap policy, plus Close and
 * Help buttons, and wires each control to a RenderOptionsPresentation. The constructor first calls
 * setupUI to create and lay out the components, then binds them to the presentation's combo and
 * close command, attaches help keys, and sizes the dialog. Enum values are shown through
 * ColormapPolicyTypeStrings, which maps each policy to a resource key. Callers obtain instances
 * through the shared factory returned by getFactory.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.identifiable.definition.ColormapPolicyType;
import com.meldavex.rx.xmanager.present.server.RenderOptionsPresentation;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStrings;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("unused")
public class RenderOptionsDialog extends PresentationDialog<RenderOptionsPresentation>
{
    private JPanel contentPane;
    private JButton closeButton;
    private JLabel colormapPolicyLabel;
    private JComboBox colormapPolicyCombo;
    private JButton helpButton;

    /**
     * One stateless factory is shared by all callers; each create call builds a new dialog.
     */
    private static final Factory factory = new Factory();
    public static WindowFactory<RenderOptionsPresentation> getFactory() { return factory; }

    private static class Factory
            extends AbstractWindowFactory<RenderOptionsPresentation>
    {
        @Override
        public PresentationDialog<RenderOptionsPresentation> create(Window aParent, RenderOptionsPresentation aPresentation)
        {
            return new RenderOptionsDialog(aParent, aPresentation);
        }
    }

    /**
     * The order matters: setupUI must run first, because every bind and help-key call below
     * dereferences fields that it assigns.
     */
    public RenderOptionsDialog(Window aParent, RenderOptionsPresentation aPresentation)
    {
        // DOCUMENT_MODAL blocks input only to windows that share the parent's top-level window,
        // not to the whole application.
        super(aParent, aPresentation, Dialog.ModalityType.DOCUMENT_MODAL);

        setupUI();
        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        // Force the dialog title.
        String title = bundle.getString("RenderOptionsDLG_CAPTION_RenderExtensionOptionsTitle");
        setTitle(title);

        setContentPane(contentPane);
        setDefaultButton(closeButton);

        // The presentation's combo supplies the model and selection; the renderer and key selector
        // below only change how enum values are displayed and typed.
        Bindings.bind(colormapPolicyCombo, aPresentation.getColormapPolicyCombo());
        // The renderer and the key selector share one ColormapPolicyTypeStrings instance, so the
        // text a user sees matches the text that keystrokes are matched against.
        colormapPolicyCombo.setRenderer(new EnumListCellRenderer(ColormapPolicyTypeStrings.strings));
        colormapPolicyCombo.setKeySelectionManager(new EnumStringsKeySelector(ColormapPolicyTypeStrings.strings));

        Bindings.bind(closeButton, aPresentation.getCloseCommand());
        // Help is handled by a view-side command keyed to a help page rather than by the
        // presentation.
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.RenderExtensionDialog"));

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        // The label and the combo share a help key, so either one shows the same tip.
        helpTipManager.setComponentHelpKey(colormapPolicyLabel, "XManager.Server.Extensions.Render.ColormapPolicy");
        helpTipManager.setComponentHelpKey(colormapPolicyCombo, "XManager.Server.Extensions.Render.ColormapPolicy");

        // Finalize the dialog size and position.
        pack();
        // pack runs first so the fixed size is the preferred size, and centring on the parent uses
        // that final size.
        setResizable(false);
        setLocationRelativeTo(aParent);
    }

    /**
     * Method for setting up the UI elements created with the UI Designer as well
     * as auto-generating elements.
     */
    private void setupUI()
    {
        contentPane = new JPanel();
        // Columns are label, a 4dlu gap, and a combo at least 80dlu wide that takes any extra
        // width; rows are the combo row, a 15dlu spacer, and a growing row for the button bar.
        contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;80dlu):grow", "center:d:noGrow,top:15dlu:noGrow,center:max(d;4px):grow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        colormapPolicyLabel = new JLabel();
        loadLabelText(colormapPolicyLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("RenderOptionsDLG_LIST_ColormapPolicy"));
        contentPane.add(colormapPolicyLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        colormapPolicyCombo = new JComboBox();
        contentPane.add(colormapPolicyCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout)panel1.getLayout()).setColumnGroups(new int[][]{{1, 3}});
        // The button bar spans all three columns and is pinned to the bottom right of the growing
        // row.
        contentPane.add(panel1, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel1.add(helpButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        closeButton = new JButton();
        loadButtonText(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        // Close sits in column 1 and Help in column 3; the column group on panel1 makes the two
        // buttons equal in width.
        panel1.add(closeButton, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER, new Insets(0, 0, 0, 0)));
        // Linking the label to the combo makes the label's mnemonic move focus to the combo.
        colormapPolicyLabel.setLabelFor(colormapPolicyCombo);
    }

    public JComponent $$$getRootComponent$$$()
    {
        return contentPane;
    }

    /**
     * Singleton table that maps each of the five ColormapPolicyType constants to a resource key in
     * the XManager bundle.
     */
    public static class ColormapPolicyTypeStrings
        extends EnumStrings<ColormapPolicyType>
    {
        public static final ColormapPolicyTypeStrings strings = new ColormapPolicyTypeStrings();

        /**
         * A new map is built on every call; the only caller is the private constructor, which runs
         * once, when the static field is initialised.
         */
        private static synchronized Map<ColormapPolicyType, String> createKeys()
        {
            HashMap<ColormapPolicyType, String> keys = new HashMap<ColormapPolicyType, String>();
            keys.put(ColormapPolicyType.DEFAULT, "RenderOptionsDLG_LIST_VALUE_ColormapPolicy_Default");
            keys.put(ColormapPolicyType.MONO, "RenderOptionsDLG_LIST_VALUE_ColormapPolicy_Mono");
            keys.put(ColormapPolicyType.GRAY, "RenderOptionsDLG_LIST_VALUE_ColormapPolicy_Gray");
            keys.put(ColormapPolicyType.COLOR, "RenderOptionsDLG_LIST_VALUE_ColormapPolicy_Color");
            keys.put(ColormapPolicyType.ALL, "RenderOptionsDLG_LIST_VALUE_ColormapPolicy_All");
            return keys;
        }

        private ColormapPolicyTypeStrings()
        {
            super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
        }
    }

    /**
     * Strips '&' markers from text and uses the first "&x" as the mnemonic. For example, "Colormap
     * &policy:" displays "Colormap policy:" with mnemonic 'p' at index 9, while "&&" displays a
     * single '&'.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonic = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing lone '&' is dropped and the loop ends.
                if (i == text.length()) break;
                if (!mnemonicFound && text.charAt(i) != '&') {
                    // don't add the '&' to the actual text shown,
                    // but do set the mnemonics appropriately
                    mnemonicFound = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            // This appends the character after an '&', so the marker itself never reaches the
            // buffer; any later "&x" just loses its '&' without changing the mnemonic.
            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());
        // With no marker, the label gets plain text and its mnemonic is left unchanged.
        if (mnemonicFound) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
    /**
     * Uses the same '&' parsing as loadLabelText, but calls setMnemonic, which on a button also
     * makes the key activate it.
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
