/*
 * Lays out a document-modal dialog with two labelled combo boxes, one for the language and one for
 * the help location, above a Close and a Help button. Each combo renders its entries and selects
 * them by key from one shared strings table. Each is bound to a combo model from the presentation
 * once it is configured. All callers share one stateless factory.
 */
package com.meldavex.rx.javatuner.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.javatuner.present.JavaTunerPreferencesPresentation;
import com.meldavex.rx.xmanager.model.prefs.PreferredHelpLocationStrings;
import com.meldavex.rx.xmanager.model.prefs.PreferredLanguageStrings;
import com.meldavex.rx.xmanager.view.EnumListCellRenderer;
import com.meldavex.rx.xmanager.view.EnumStringsKeySelector;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The preferences of the JavaTuner utility: the language and the location of the help.
 */
public class JavaTunerPreferencesDialog extends PresentationDialog<JavaTunerPreferencesPresentation> {

    /**
     * One instance serves every dialog, since the factory keeps no state between create calls.
     */
    private static final Factory factory = new Factory();

    private static class Factory extends AbstractWindowFactory<JavaTunerPreferencesPresentation> {
        public PresentationDialog<JavaTunerPreferencesPresentation> create(final Window parent, final JavaTunerPreferencesPresentation presentation) {
            return new JavaTunerPreferencesDialog(parent, presentation);
        }
    }

    public static WindowFactory<JavaTunerPreferencesPresentation> getFactory() {
        return factory;
    }

    public JavaTunerPreferencesDialog(Window parent, JavaTunerPreferencesPresentation presentation) {
        // DOCUMENT_MODAL blocks input only to the windows that share the parent's top-level
        // window, not to the whole application.
        super(parent, presentation, Dialog.ModalityType.DOCUMENT_MODAL);
        // The title, labels and button texts come from the XManager bundle, not from
        // JavaTunerResources as in the main frame.
        ResourceBundle xmgrResources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(xmgrResources.getString("LABEL_EditPreferencesTitle"));

        JLabel languageLabel = new JLabel();
        MnemonicString.parse(xmgrResources.getString("LABEL_PreferredLanguage")).imbue(languageLabel);
        JComboBox language = new JComboBox();
        language.setRenderer(new EnumListCellRenderer(PreferredLanguageStrings.strings));
        // The renderer and the key selector use the same strings table, so typed keys select
        // entries by the same text the list displays.
        language.setKeySelectionManager(new EnumStringsKeySelector(PreferredLanguageStrings.strings));
        // setLabelFor makes the label's mnemonic move focus to this combo box.
        languageLabel.setLabelFor(language);
        JLabel helpLocationLabel = new JLabel();
        MnemonicString.parse(xmgrResources.getString("PreferencesDLG_LIST_UseLocalHelp")).imbue(helpLocationLabel);
        JComboBox helpLocation = new JComboBox();
        helpLocation.setRenderer(new EnumListCellRenderer(PreferredHelpLocationStrings.strings));
        helpLocation.setKeySelectionManager(new EnumStringsKeySelector(PreferredHelpLocationStrings.strings));
        helpLocationLabel.setLabelFor(helpLocation);
        JButton closeButton = new JButton(new LocalizedCommandAction(presentation.getCloseCommand(), xmgrResources, "DLG_BTN_UniversalClose"));
        // Help opens the page keyed JavaTunerPage.Preferences, with this dialog passed to the
        // command.
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, "JavaTunerPage.Preferences"), xmgrResources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        // Three columns hold Close, a 4dlu gap and Help; grouping columns 1 and 3 gives both
        // buttons the same width.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3}});
        buttonBar.add(closeButton, cc.xy(1, 1));
        buttonBar.add(helpButton, cc.xy(3, 1));

        // Column 3 is at least 150px wide and takes any extra width. Rows 1 and 3 hold the two
        // fields with a 4dlu gap between them, and an 8dlu gap sets the button bar in row 5 apart.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow",
                "center:d:noGrow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(languageLabel, cc.xy(1, 1));
        contentPane.add(language, cc.xy(3, 1));
        contentPane.add(helpLocationLabel, cc.xy(1, 3));
        contentPane.add(helpLocation, cc.xy(3, 3));
        // The bar spans all three columns and is right-aligned, so the buttons line up with the
        // right edge of the combo boxes.
        contentPane.add(buttonBar, cc.xyw(1, 5, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        setDefaultButton(closeButton);

        HelpTipManager helpTipManager = HelpTipManager.getInstance();
        helpTipManager.setComponentHelpKey(languageLabel, "XManager.EditPreferences.PreferredLanguage");
        // Each label and its combo share one help key, so both resolve to the same help entry.
        helpTipManager.setComponentHelpKey(language, "XManager.EditPreferences.PreferredLanguage");
        helpTipManager.setComponentHelpKey(helpLocationLabel, "XManager.EditPreferences.PreferredHelpLocation");
        helpTipManager.setComponentHelpKey(helpLocation, "XManager.EditPreferences.PreferredHelpLocation");

        Bindings.bind(language, presentation.getPreferredLanguageCombo());
        Bindings.bind(helpLocation, presentation.getPreferredHelpLocationCombo());
    }
}
