/*
 * Builds the modeless dialog that shows the current logon properties, and registers a shared
 * factory that creates it for a LogonPropertiesPresentation. The constructor first builds a form
 * with a property area above a right-aligned close button. It then embeds a LogonPropertiesPanel
 * for the same presentation, binds the button to the presentation's close command, and binds the
 * dialog bounds to a preference rectangle.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.dialog.AbstractWindowFactory;
import com.meldavex.rx.bind.view.dialog.PresentationDialog;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.present.app.frame.LogonPropertiesPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class LogonPropertiesDialog extends PresentationDialog<LogonPropertiesPresentation> {

    /**
     * Callers open the dialog through this shared factory, passing the parent window and
     * presentation, so they never construct it directly.
     */
    public static WindowFactory<LogonPropertiesPresentation> getFactory() { return factory; }

    private static final Factory factory = new Factory();

    /**
     * Holds no state, so the single static instance serves every request; each create call returns
     * a new dialog.
     */
    private static class Factory extends AbstractWindowFactory<LogonPropertiesPresentation> {
        public PresentationDialog<LogonPropertiesPresentation> create(Window parent, LogonPropertiesPresentation presentation) {
            return new LogonPropertiesDialog(parent, presentation);
        }
    }

    private JPanel contentPane;
    private JButton closeButton;
    private JPanel propPanel;

    public LogonPropertiesDialog(Window owner, LogonPropertiesPresentation present) {
        // MODELESS leaves the owner window usable while the dialog is open.
        super(owner, present, Dialog.ModalityType.MODELESS);
        // Must run before the lines below, since it creates contentPane, closeButton and
        // propPanel; each would still be null otherwise.
        setupUI();

        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin");

        setTitle(bundle.getString("LABEL_LogonPropertiesTitle"));
        setContentPane(contentPane);
        setDefaultButton(closeButton);

        propPanel.add(new LogonPropertiesPanel(present));

        Bindings.bind(closeButton, present.getCloseCommand());

        bindDialogBounds(present.getPreferences().getMutableProperty(BasicPreferences.DOMAIN_PROPERTIES_DIALOG_RECTANGLE));
    }

    private void setupUI() {
        contentPane = new JPanel();
        // Three columns (content, 4dlu gap, a growing column of at least 100px) and three rows:
        // the property area, a fixed 15dlu spacer, and a growing bottom row whose content is
        // bottom-aligned.
        contentPane.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;100px):grow", "fill:max(d;8px):noGrow,top:15dlu:noGrow,bottom:d:grow"));
        contentPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        closeButton = new JButton();
        loadButtonText(closeButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalClose"));
        // Spans all three columns and is right-aligned, so the button sits at the lower right.
        contentPane.add(closeButton, new CellConstraints(1, 3, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        propPanel = new JPanel();
        propPanel.setLayout(new BorderLayout(0, 0));
        contentPane.add(propPanel, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Strips '&' markers from the text and uses the first one as the mnemonic. For "&Close" the
     * text becomes "Close", the mnemonic is 'C' and the underlined index is 0.
     */
    private void loadButtonText(AbstractButton button, String source) {
        StringBuffer parsedString = new StringBuffer();
        boolean mnemonicFound = false;
        char mnemonicChar = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < source.length(); ++i) {
            if (source.charAt(i) == '&') {
                i++;
                if (i == source.length()) {
                    break;
                }

                // "&&" is an escape: it appends a single literal '&' and sets no mnemonic, so
                // "A&&B" shows "A&B". A trailing lone '&' is dropped by the break above.
                if (!mnemonicFound && source.charAt(i) != '&') {
                    mnemonicFound = true;
                    mnemonicChar = source.charAt(i);
                    mnemonicIndex = parsedString.length();
                }
            }

            parsedString.append(source.charAt(i));
        }

        button.setText(parsedString.toString());
        if (mnemonicFound) {
            button.setMnemonic(mnemonicChar);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
