/*
 * A modeless preferences dialog for the admin tool, built by a factory from an
 * XAdminPreferencesPresentation. The constructor lays out the widgets in $$$setupUI$$$, then binds
 * each check box, field and combo box to the matching presentation component. It also wires the
 * close and help buttons, registers help keys and ties the dialog bounds to a stored preferences
 * rectangle. A restart notice beside the language combo box appears whenever the selected
 * language's locale differs from the JVM default locale, and this is rechecked on each combo
 * action. Label and button texts come from two resource bundles, where '&' marks a mnemonic.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xadmin.present.preferences.XAdminPreferencesPresentation;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.PreferredHelpLocationStrings;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguage;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguageStrings;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AdminPreferencesDialog extends PresentationDialog<XAdminPreferencesPresentation>
{
    /**
     * Returns a new factory on each call. The factory only wraps the constructor.
     */
    public static WindowFactory<XAdminPreferencesPresentation> getFactory()
    {
        return new Factory();
    }

// Inner Classes

    private static class Factory extends AbstractWindowFactory<XAdminPreferencesPresentation>
    {
        public PresentationDialog<XAdminPreferencesPresentation> create(
            final Window parent, final XAdminPreferencesPresentation presentation )
        {
            return new AdminPreferencesDialog( parent, presentation );
        }
    }

// Constructors

    public AdminPreferencesDialog( final Window owner, final XAdminPreferencesPresentation presentation )
    {
        // The dialog is modeless, so the owner window stays usable while preferences are open.
        super( owner, presentation, Dialog.ModalityType.MODELESS );
        // Must run before anything below, because every widget field is assigned only inside it.
        // Using a field earlier would throw NullPointerException.
        $$$setupUI$$$();
        // The title comes from the XManager bundle, while most captions come from the XAdmin
        // bundle.
        ResourceBundle bundle = ResourceBundle.getBundle ( "com.meldavex.rx.xmanager.view.XManager" );
        final String title = bundle.getString ( "LABEL_EditPreferencesTitle" );
        setTitle( title );
        setContentPane( contentPane );
        setDefaultButton( closeButton );
        setResizable( false );
        // The renderer and the typing-based key selection share one enum-to-text table, so the
        // text typed matches the text shown.
        preferredLanguage.setRenderer(new EnumListCellRenderer(PreferredLanguageStrings.strings));
        preferredLanguage.setKeySelectionManager(new EnumStringsKeySelector(PreferredLanguageStrings.strings));
        preferredHelpLocation.setRenderer(new EnumListCellRenderer(PreferredHelpLocationStrings.strings));
        preferredHelpLocation.setKeySelectionManager(new EnumStringsKeySelector(PreferredHelpLocationStrings.strings));

        Bindings.bind( autoEmptyTrash, presentation.getAutoEmptyTrashCheckBox() );

        Bindings.bind( autoHideTasks, presentation.getAutoHideTasksCheckBox() );
        Bindings.bind( autoHideDelay, presentation.getAutoHideDelayField() );
        Bindings.bind( preferredLanguage, presentation.getPreferredLanguageCombo() );

        Bindings.bind(closeButton, presentation.getCloseCommand());
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.PreferencesDialog"));
        Bindings.bind(this.preferredHelpLocation, presentation.getPreferredHelpCombo());

        HelpTipManager manager = HelpTipManager.getInstance();
        manager.setComponentHelpKey(autoEmptyTrash, "XManager.EditPreferences.AutoEmptyTrashAtLogoff");
        manager.setComponentHelpKey(autoHideTasks, "XManager.EditPreferences.AutoHideTasks");
        manager.setComponentHelpKey(hideDelayLabel, "XManager.EditPreferences.AutoHideDelay");
        manager.setComponentHelpKey(autoHideDelay, "XManager.EditPreferences.AutoHideDelay");
        manager.setComponentHelpKey(this.preferredLanguageLabel, "XManager.EditPreferences.PreferredLanguage");
        manager.setComponentHelpKey(this.preferredLanguage, "XManager.EditPreferences.PreferredLanguage");
        manager.setComponentHelpKey(this.preferredHelpLocationLabel, "XManager.EditPreferences.PreferredHelpLocation");
        manager.setComponentHelpKey(this.preferredHelpLocation, "XManager.EditPreferences.PreferredHelpLocation");

        // The dialog's size and position are kept in the preferences rectangle property.
        bindDialogBounds( presentation.getPreferences().getMutableProperty( BasicPreferences.PREFERENCES_DIALOG_RECTANGLE) );

        // Each selection in the language combo rechecks whether the restart notice is needed.
        preferredLanguage.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateRestartNeededForLocale();
            }
        } );
        // The initial check runs after binding, so the notice reflects the preferred language
        // already loaded into the combo.
        updateRestartNeededForLocale();
    }

    /**
     * Shows the "restartLabel" card unless the selected item's locale equals Locale.getDefault().
     * For example, with a default of en_US, choosing an item whose locale is en_US shows the empty
     * card. An empty selection, or an item with a null locale, shows the notice.
     */
    private void updateRestartNeededForLocale() {
        Locale currentLocale = Locale.getDefault();
        Locale selectedLocale = null;
        if ( preferredLanguage.getSelectedItem() != null ) {
            selectedLocale = (( PreferredLanguage) preferredLanguage.getSelectedItem()).getLocale();
        }
        if ( selectedLocale == null || !currentLocale.equals( selectedLocale ) ) {
            (( CardLayout) restartCardPanel.getLayout()).show(restartCardPanel, "restartLabel");
        } else {
            (( CardLayout) restartCardPanel.getLayout()).show(restartCardPanel, "emptyRestartLabel");
        }
    }

    /**
     * Builds a three-row content pane. The options panel sits in row 1, a growing gap in row 2,
     * and the close and help buttons sit bottom-right in row 3.
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        contentPane.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:15dlu:grow,center:max(d;4px):noGrow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(12, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel _2;
        _2 = new JPanel();
        FormLayout _2Layout = new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow");
        // close and help buttons share one width
        _2Layout.setColumnGroups(new int[][]{new int[]{1, 3}});
        _2.setLayout(_2Layout);
        CellConstraints cc = new CellConstraints();
        // Right and bottom alignment keep the button pair in the lower right corner as the pane
        // resizes.
        contentPane.add(_2, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.BOTTOM));
        closeButton = new JButton();
        ResourceBundle bundle;
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin");
        $$$loadButtonText$$$(closeButton, bundle.getString("DLG_BTN_UniversalClose"));
        _2.add(closeButton, cc.xy(1, 1));
        helpButton = new JButton();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin");
        $$$loadButtonText$$$(helpButton, bundle.getString("DLG_BTN_UniversalHelp"));
        _2.add(helpButton, cc.xy(3, 1));
        final JPanel _3;
        _3 = new JPanel();
        // Odd rows hold content and even rows are 4dlu gaps: trash check box in row 1, hide-tasks
        // check box in row 3, delay row in row 5, language and help panel in row 7.
        _3.setLayout(new FormLayout("fill:d:grow", "center:max(d;30px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.add(_3, cc.xy(1, 1, CellConstraints.DEFAULT, CellConstraints.TOP));
        autoHideTasks = new JCheckBox();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin");
        $$$loadButtonText$$$(autoHideTasks, bundle.getString("OPTION_AutoHideTasks"));
        _3.add(autoHideTasks, cc.xy(1, 3, CellConstraints.LEFT, CellConstraints.DEFAULT));
        autoEmptyTrash = new JCheckBox();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin");
        $$$loadButtonText$$$(autoEmptyTrash, bundle.getString("OPTION_AutoEmptyTrashLogoff"));
        _3.add(autoEmptyTrash, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        final JPanel _4;
        _4 = new JPanel();
        // A grid of label in column 1, combo in column 3 and restart notice in column 5. Row 1
        // holds language and row 3 holds help location.
        _4.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        _3.add(_4, cc.xy(1, 7));
        preferredLanguage = new JComboBox();
        preferredLanguage.setEditable(false);
        _4.add(preferredLanguage, cc.xy(3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        preferredLanguageLabel = new JLabel();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager");
        $$$loadLabelText$$$(preferredLanguageLabel, bundle.getString("LABEL_PreferredLanguage"));
        _4.add(preferredLanguageLabel, cc.xy(1, 1));
        restartCardPanel = new JPanel();
        // Two cards are keyed "emptyRestartLabel" and "restartLabel". updateRestartNeededForLocale
        // switches between them by those exact names.
        restartCardPanel.setLayout(new CardLayout(0, 0));
        _4.add(restartCardPanel, cc.xy(5, 1));
        final JLabel _5;
        _5 = new JLabel();
        // An empty label, so the panel keeps its place when no restart is needed.
        restartCardPanel.add(_5, "emptyRestartLabel");
        final JLabel _6;
        _6 = new JLabel();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager");
        $$$loadLabelText$$$(_6, bundle.getString("OPTION_RestartRequired"));
        restartCardPanel.add(_6, "restartLabel");
        preferredHelpLocationLabel = new JLabel();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager");
        $$$loadLabelText$$$(preferredHelpLocationLabel, bundle.getString("PreferencesDLG_LIST_UseLocalHelp"));
        _4.add(preferredHelpLocationLabel, cc.xy(1, 3));
        preferredHelpLocation = new JComboBox();
        _4.add(preferredHelpLocation, cc.xy(3, 3));
        final JPanel _7;
        _7 = new JPanel();
        // The fixed 10dlu first column indents the delay label and field under the hide-tasks
        // check box.
        _7.setLayout(new FormLayout("fill:10dlu:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        _3.add(_7, cc.xy(1, 5));
        hideDelayLabel = new JLabel();
        bundle = ResourceBundle.getBundle("com/meldavex/rx/xadmin/view/XAdmin");
        $$$loadLabelText$$$(hideDelayLabel, bundle.getString("LABEL_AutoHideDelay"));
        _7.add(hideDelayLabel, cc.xy(3, 1));
        autoHideDelay = new JTextField();
        // Four columns only set the field's preferred width and do not limit what can be typed.
        autoHideDelay.setColumns(4);
        _7.add(autoHideDelay, cc.xy(5, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        // Links each label to its field, so the label's mnemonic moves focus to that field.
        preferredLanguageLabel.setLabelFor(preferredLanguage);
        preferredHelpLocationLabel.setLabelFor(preferredHelpLocation);
        hideDelayLabel.setLabelFor(autoHideDelay);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Exposes the root panel built by $$$setupUI$$$. It is null before that method runs.
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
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
                    // The index is taken before appending, so it points at the mnemonic's position
                    // in the stripped text.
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

    /**
     * @noinspection ALL
     */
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

    private JPanel contentPane;
    private JButton closeButton;
    private JButton helpButton;
    private JCheckBox autoHideTasks;
    private JLabel hideDelayLabel;
    private JTextField autoHideDelay;
    private JCheckBox autoEmptyTrash;
    private JLabel preferredLanguageLabel;
    private JComboBox preferredLanguage;
    private JLabel preferredHelpLocationLabel;
    private JComboBox preferredHelpLocation;
    /**
     * The CardLayout panel that holds the restart notice and its empty counterpart.
     */
    private JPanel restartCardPanel;
}
