/*
 * Builds a modal preferences dialog whose Swing controls sit in a two-column form grid, with each
 * control bound through Bindings to a matching model on a PreferencesPresentation. A nested
 * factory lets callers create the dialog from a parent window and a presentation. The constructor
 * calls setupUi first, so every control field exists before it becomes the content pane, the
 * default button or a binding target; only then is the window packed and centred. Captions come
 * from the ReplayV3 resource bundle, where an ampersand marks the mnemonic letter that
 * loadLabelText and loadButtonText strip out and apply.
 */
package com.meldavex.rx.replay.aversion3.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.replay.aversion3.present.PreferencesPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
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

public class PreferencesDialog extends PresentationDialog<PreferencesPresentation> {

    /**
     * Adapts the constructor to the WindowFactory interface; the parent window passed to create
     * becomes the dialog's owner.
     */
    private static class Factory extends AbstractWindowFactory<PreferencesPresentation> {
        @Override
        public Window create(Window parent, PreferencesPresentation presentation) {
            return new PreferencesDialog(parent, presentation);
        }
    }

    /**
     * Holds no state, so one shared instance serves every caller of getFactory.
     */
    private static final Factory factory = new Factory();

    public static WindowFactory<PreferencesPresentation> getFactory() {
        return factory;
    }

    public PreferencesDialog(Window owner, PreferencesPresentation presentation) {
        // APPLICATION_MODAL blocks input to the application's other top-level windows while the
        // dialog is showing.
        super(owner, presentation, Dialog.ModalityType.APPLICATION_MODAL);

        final ResourceBundle resources = ReplayMainFrame.resources;

        // Must run before the lines below, which read the fields it assigns; called later, those
        // fields would still be null when set as content pane, default button or binding targets.
        setupUi();

        setTitle(resources.getString("PreferencesDLG_CAPTION_Preferences"));
        setContentPane(contentPane);
        setDefaultButton(closeButton);

        // Controls pair with presentation models by role, for example autoHideDelayTextField with
        // getAutoHideDelayField and closeButton with the close command.
        Bindings.bind(closeButton, presentation.getCloseCommand());
        Bindings.bind(autoScrollCheckBox, presentation.getAutoScrollCheckBox());
        Bindings.bind(progressUnitComboBox, presentation.getProgressUnitComboBox());
        Bindings.bind(autoHideTasksCheckBox, presentation.getAutoHideCheckBox());
        Bindings.bind(autoHideDelayTextField, presentation.getAutoHideDelayField());
        Bindings.bind(maxPacketDelayTextField, presentation.getMaxPacketDelayField());
        Bindings.bind(diffCommandTextField, presentation.getDiffCommandField());

        // Packing sizes the window to the preferred sizes of the finished layout; centring
        // afterwards uses that final size.
        pack();

        setLocationRelativeTo(owner);
    }

    /**
     * Assigned only inside setupUi; every later use in the constructor depends on that call having
     * run.
     */
    private JPanel contentPane;

    private JButton closeButton;
    private JCheckBox autoScrollCheckBox;
    private JComboBox progressUnitComboBox;
    private JCheckBox autoHideTasksCheckBox;
    private JTextField autoHideDelayTextField;
    private JTextField maxPacketDelayTextField;
    private JTextField diffCommandTextField;

    /**
     * Builds the outer grid: one growing column whose row 1 holds the fields panel and row 3 the
     * button panel. Each control is created and added in its own block, and the blocks may come in
     * any order because the CellConstraints, not the order of add calls, fix each position.
     */
    private void setupUi() {
        // Declared outside the nested blocks so they stay in scope for the setLabelFor calls at
        // the end of this method.
        JLabel autoHideDelayLabel;
        JLabel maxPacketDelayLabel;
        JLabel diffCommandLabel;
        {
            contentPane = new JPanel();
            contentPane.setLayout(new FormLayout(
                "fill:p:grow",
                "center:d:noGrow,top:p:noGrow,center:max(d;4px):noGrow"));
            contentPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                null,
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                null,
                null));

            {
                JPanel fieldsPanel = new JPanel();
                // Columns are label, a 4dlu gap, then a growing field column. Odd rows 1 to 11
                // hold content and even rows are 4dlu gaps, giving this order: auto-scroll (1),
                // progress unit (3), max packet delay (5), auto-hide checkbox (7), auto-hide delay
                // (9), diff command (11).
                fieldsPanel.setLayout(new FormLayout(
                    "fill:d:noGrow,left:4dlu:noGrow,fill:d:grow",
                    "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,"
                        + "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,"
                        + "top:4dlu:noGrow,center:max(d;4px):noGrow,"
                        + "top:4dlu:noGrow,center:max(d;4px):noGrow"));
                // Reused for every add call; each block assigns a fresh instance before adding.
                CellConstraints cc;

                {
                    autoScrollCheckBox = new JCheckBox();
                    cc = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(autoScrollCheckBox, cc);

                    // The looked-up caption may contain an ampersand marker; the checkbox shows
                    // the text without it and takes the marked letter as its mnemonic.
                    loadButtonText(autoScrollCheckBox,
                        ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3")
                            .getString("PreferencesDLG_CHECK_AutoScroll"));
                }


                {
                    autoHideTasksCheckBox = new JCheckBox();
                    cc = new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(autoHideTasksCheckBox, cc);

                    loadButtonText(autoHideTasksCheckBox,
                        ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3")
                            .getString("PreferencesDLG_CHECK_AutoHideTasks"));
                }
                {
                    autoHideDelayLabel = new JLabel();
                    cc = new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(autoHideDelayLabel, cc);

                    loadLabelText(autoHideDelayLabel,
                        ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3")
                            .getString("PreferencesDLG_LABEL_AutoHideDelay"));
                }
                {
                    autoHideDelayTextField = new JTextField();
                    // FILL stretches the text field across the whole growing third column, not
                    // just its preferred width.
                    cc = new CellConstraints(3, 9, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(autoHideDelayTextField, cc);
                }
                {
                    progressUnitComboBox = new JComboBox();
                    cc = new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));

                    fieldsPanel.add(progressUnitComboBox, cc);
                }
                {
                    JLabel label = new JLabel();
                    cc = new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(label, cc);

                    loadLabelText(label,
                        ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3")
                            .getString("PreferencesDLG_LABEL_ProgressUnit"));
                }


                {
                    maxPacketDelayLabel = new JLabel();
                    cc = new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(maxPacketDelayLabel, cc);

                    loadLabelText(maxPacketDelayLabel, ResourceBundle.getBundle(
                        "com/meldavex/rx/replay/aversion3/view/ReplayV3")
                        .getString("PreferencesDLG_LABEL_MaxPacketDelay"));
                }
                {
                    maxPacketDelayTextField = new JTextField();
                    cc = new CellConstraints(3, 5, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(maxPacketDelayTextField, cc);
                }


                {
                    diffCommandLabel = new JLabel();
                    cc = new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    fieldsPanel.add(diffCommandLabel, cc);

                    loadLabelText(diffCommandLabel,
                        ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3")
                            .getString("PreferencesDLG_LABEL_DiffCommand"));
                }
                {
                    diffCommandTextField = new JTextField();
                    cc = new CellConstraints(3, 11, 1, 1, CellConstraints.FILL,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));

                    fieldsPanel.add(diffCommandTextField, cc);
                }

                // Places the finished fields grid in row 1 of the outer grid.
                cc = new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));

                contentPane.add(fieldsPanel, cc);
            }


            {
                JPanel buttonPanel = new JPanel();
                buttonPanel.setLayout(new FormLayout("fill:d:grow", "bottom:d:noGrow"));
                // Row 3 of the outer grid, below the fields panel.
                CellConstraints cc = new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT,
                    CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                contentPane.add(buttonPanel, cc);

                {
                    closeButton = new JButton();

                    // RIGHT keeps the button at its preferred width against the right edge of the
                    // growing column.
                    cc = new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT,
                        CellConstraints.DEFAULT, new Insets(0, 0, 0, 0));
                    buttonPanel.add(closeButton, cc);

                    loadButtonText(closeButton,
                        ResourceBundle.getBundle("com/meldavex/rx/replay/aversion3/view/ReplayV3")
                            .getString("DLG_BTN_UniversalClose"));
                }
            }
        }


        // This runs last because both label and field must already exist; with the link set, the
        // label's mnemonic moves keyboard focus to the field.
        autoHideDelayLabel.setLabelFor(autoHideDelayTextField);
        maxPacketDelayLabel.setLabelFor(maxPacketDelayTextField);
        diffCommandLabel.setLabelFor(diffCommandTextField);
    }

    /**
     * Strips ampersand markers from a caption and applies the first marked letter as the label's
     * mnemonic. For example, "Max &delay" becomes "Max delay" with mnemonic 'd' at index 4, "A &&
     * B" becomes "A & B" with no mnemonic, and a trailing "Ok&" becomes "Ok".
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer buf = new StringBuffer();

        char mnemonic = '\0';
        int accelerator = -1;

        boolean found = false;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // eat ampersand
                i++;
                // A lone ampersand at the very end has no letter to mark, so it is dropped and
                // scanning stops.
                if (i == text.length()) {
                    break;
                }

                // Only the first marked letter counts, and a doubled ampersand is not a marker; in
                // both cases the character after the ampersand is simply appended below.
                if (!found && text.charAt(i) != '&') {
                    found = true;
                    mnemonic = text.charAt(i);
                    // The output length is taken before the letter is appended, so the index
                    // points at the letter in the stripped text, not in the input.
                    accelerator = buf.length();
                }

            }
            // Also appends the character that followed an ampersand, so the mnemonic letter stays
            // visible in the text.
            buf.append(text.charAt(i));
        }

        label.setText(buf.toString());

        // With no marker, the label's mnemonic settings are left untouched.
        if (found) {
            label.setDisplayedMnemonic(mnemonic);
            // Must come after setDisplayedMnemonic, which chooses its own underline position at
            // the first matching letter regardless of case; for "Re&read" that would be index 0,
            // while this call keeps index 2.
            label.setDisplayedMnemonicIndex(accelerator);
        }
    }

    /**
     * Uses the same ampersand parsing as loadLabelText, but applies the result to a button, where
     * the mnemonic also activates the button from the keyboard.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer buf = new StringBuffer();

        char mnemonic = '\0';
        int accelerator = -1;

        boolean found = false;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // eat ampersand
                i++;
                if (i == text.length()) {
                    break;
                }

                if (!found && text.charAt(i) != '&') {
                    found = true;
                    mnemonic = text.charAt(i);
                    accelerator = buf.length();
                }

            }
            buf.append(text.charAt(i));
        }

        button.setText(buf.toString());

        if (found) {
            button.setMnemonic(mnemonic);
            // Must follow setMnemonic, which resets the underline to the first matching letter
            // regardless of case; this call restores the marked position, for example index 2 in
            // "Re&read".
            button.setDisplayedMnemonicIndex(accelerator);
        }
    }

    /**
     * Returns the same panel the constructor installs as the content pane.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
