/*
 * Builds a prompt for changed settings that offers save and exit, discard, cancel and help
 * buttons, with an icon beside a wrapped message. The shared static factory makes a new dialog for
 * each owner and presentation. The constructor builds the Swing components in setupUi, then sets
 * the title, content pane and default button, and finally binds each button to a command. Button
 * captions come from the XManager resource bundle and go through loadButtonText, which turns an
 * ampersand marker into a keyboard mnemonic.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.RWebSaveSettingsPromptPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Presents save, discard and cancel options for settings changes.
 */
public class RWebSaveSettingsDialog extends UserPromptDialog<RWebSaveSettingsPromptPresentation> {
    /**
     * One stateless factory serves every caller of getFactory; it holds no per-dialog data, so a
     * single instance is enough.
     */
    private static final Factory factory = new Factory();

    private static class Factory implements PromptViewFactory<RWebSaveSettingsPromptPresentation> {
        @Override
        public UserPromptDialog<RWebSaveSettingsPromptPresentation> create(Window owner,
                                                  RWebSaveSettingsPromptPresentation presentation) {
            // Each call yields a new dialog; nothing is reused between prompts.
            return new RWebSaveSettingsDialog(owner, presentation);
        }
    }

    public static PromptViewFactory<RWebSaveSettingsPromptPresentation> getFactory() {
        return factory;
    }

    /**
     * The component fields are created in setupUi and read later by the constructor and
     * bindComponents, so they are null until setupUi has run.
     */
    private JPanel contentPane;
    private JButton helpButton;
    private JButton cancelButton;
    private JButton discardButton;
    private JButton saveAndExitButton;

    /**
     * Creates new dialog.
     * @param owner window to which dialog should be attached.
     * @param presentation configured presentation associated with dialog.
     */
    public RWebSaveSettingsDialog(Window owner, RWebSaveSettingsPromptPresentation presentation) {
        super(owner, presentation);

        // setupUi must come first: setContentPane, setDefaultButton and bindComponents all read
        // fields that are null before it runs.
        setupUi();

        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        // Setup dialog
        setTitle(resources.getString("LABEL_SaveSettings"));
        setContentPane(contentPane);
        setDefaultButton(saveAndExitButton);

        bindComponents(presentation);
    }

    private void bindComponents(RWebSaveSettingsPromptPresentation presentation) {
        // Enablement and actions of the three decision buttons come from the presentation's
        // commands; help is the only button bound to a command built here, keyed to this dialog's
        // help page.
        Bindings.bind(saveAndExitButton, presentation.getSaveCommand());
        Bindings.bind(discardButton, presentation.getDiscardCommand());
        Bindings.bind(cancelButton, presentation.getCancelCommand());
        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.RWebSaveSettingsDialog"));
    }

    private void setupUi() {

        contentPane = new JPanel();
        // Two columns by three rows: row 1 holds the message panel and takes the spare height, row
        // 2 is a fixed 4dlu gap, row 3 holds the buttons; the fixed 9dlu second column leaves a
        // right margin.
        contentPane.setLayout(new FormLayout("fill:d:grow,left:9dlu:noGrow", "fill:d:grow,top:4dlu:noGrow,bottom:d:noGrow"));
        // A titled border with a null title, used only for its empty 5/5/10/5 padding around the
        // content.
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel messagePanel = new JPanel();
        // A fixed 48px icon column, a 4dlu gap and a growing text column, in one row that is at
        // least 40px tall.
        messagePanel.setLayout(new FormLayout("center:48px:noGrow,left:4dlu:noGrow,fill:d:grow", "fill:max(d;40px):noGrow"));
        contentPane.add(messagePanel, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_SaveChanges"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel iconLabel = new JLabel();
        iconLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/com/meldavex/rx/xmanager/icons/x_manager_32.png")));
        iconLabel.setText("");
        messagePanel.add(iconLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.BOTTOM, new Insets(5, 5, 5, 10)));
        // The read-only text area acts as a multi-line label: editing is off, lines wrap at word
        // boundaries, and it takes the look-and-feel label font when one is defined.
        final JTextArea messageArea = new JTextArea();
        messageArea.setEditable(false);
        messageArea.setEnabled(true);
        Font textAreaFont = UIManager.getFont("Label.font");
        if (textAreaFont != null) {
            messageArea.setFont(textAreaFont);
        }
        messageArea.setLineWrap(true);
        messageArea.setText(ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("LABEL_SettingsSentToAWS"));
        messageArea.setWrapStyleWord(true);
        messagePanel.add(messageArea, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        final JPanel buttonPanel = new JPanel();
        // Four button columns at indices 1, 3, 5 and 7, separated by 4dlu gaps; the panel is
        // placed right-aligned in row 3, so the buttons sit at the dialog's right edge.
        buttonPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        contentPane.add(buttonPanel, new CellConstraints(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        saveAndExitButton = new JButton();
        loadButtonText(saveAndExitButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_SaveAndExit"));
        buttonPanel.add(saveAndExitButton, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        discardButton = new JButton();
        loadButtonText(discardButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("COMMAND_Discard"));
        buttonPanel.add(discardButton, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cancelButton = new JButton();
        loadButtonText(cancelButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalCancel"));
        buttonPanel.add(cancelButton, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        loadButtonText(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        buttonPanel.add(helpButton, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /** @return The root component associated with this dialog. */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Removes ampersand markers from txt and takes the first one as the mnemonic. An '&' marks the
     * character after it, '&&' gives a literal '&', and a lone trailing '&' is dropped. Example:
     * "Save &and E&xit" becomes "Save and Exit" with mnemonic 'a' at index 5; the later '&x' is
     * stripped but not used. "A&&B" becomes "A&B" with no mnemonic.
     */
    private void loadButtonText(AbstractButton button, String txt)
    {
        StringBuffer out = new StringBuffer();
        boolean foundMnemonicChar = false;
        char mnemonicChar = 0;
        int mnemonicCharIndex = -1;

        // Parse the string for the mnemonic character and index
        for (int i=0; i < txt.length(); i++)
        {
            if (txt.charAt(i) == '&')
            {
                // Skips past the marker, so the loop appends the following character instead of
                // the '&' itself.
                i++;
                if (i == txt.length())
                {
                    // Done
                    break;
                }
                if (!foundMnemonicChar && txt.charAt(i) != '&')
                {
                    // See if this is the mnemonic id
                    foundMnemonicChar = true;
                    mnemonicChar = txt.charAt(i);
                    // The index is taken before the marked character is appended, so it points at
                    // that character in the stripped text.
                    mnemonicCharIndex = out.length();
                }
            }
            // This runs both for ordinary characters and for the character after a marker, which
            // is why no '&' used as a marker is ever copied.
            out.append(txt.charAt(i));
        }
        // Set text on button
        button.setText(out.toString());
        // Set mnemonic key
        if (foundMnemonicChar) {
            button.setMnemonic(mnemonicChar);
            button.setDisplayedMnemonicIndex(mnemonicCharIndex);
        }
    }
}
