/*
 * A yes/no/help prompt dialog telling the user that additional extensions are required, driven by
 * an AdditionalExtensionsRequiredPresentation. The constructor first builds the components, then
 * installs the content pane, localized title and default button. Finally it binds Yes to the
 * presentation's OK command, No to its cancel command and Help to a help page. Captions come from
 * the XManager bundle, where an ampersand marks the mnemonic letter.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.xmanager.present.client.AdditionalExtensionsRequiredPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdditionalExtensionsRequiredDialog extends UserPromptDialog<AdditionalExtensionsRequiredPresentation> {
    private JPanel contentPane;
    private JButton yesButton;
    private JButton noButton;
    private JButton helpButton;

    private final ResourceBundle resources;


    /**
     * One stateless factory serves every caller, yet each create() call returns a new dialog for
     * the given owner and presentation.
     */
    private static final Factory factory = new Factory();

    public static PromptViewFactory<AdditionalExtensionsRequiredPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<AdditionalExtensionsRequiredPresentation> {
        @Override
        public UserPromptDialog<AdditionalExtensionsRequiredPresentation> create(
                final Window owner, final AdditionalExtensionsRequiredPresentation presentation) {
            return new AdditionalExtensionsRequiredDialog(owner, presentation);
        }
    }

    public AdditionalExtensionsRequiredDialog(Window owner, AdditionalExtensionsRequiredPresentation presentation) {
        super(owner, presentation);
        // Must run first: it creates contentPane and the three buttons, which the content pane,
        // default button and bindings below would otherwise see as null.
        $$$setupUI$$$();

        resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        setContentPane(contentPane);
        setTitle(resources.getString("AdditionalExtensionsRequiredDLG_CAPTION"));
        setDefaultButton(yesButton);

        bindComponents(presentation);
    }

    private void bindComponents(AdditionalExtensionsRequiredPresentation presentation) {
        Bindings.bind(yesButton, presentation.getOkCommand());

        Bindings.bind(noButton, presentation.getCancelCommand());

        Bindings.bind(helpButton, new ViewHelpCommand(this, "XManagerPage.AdditionalExtensionsRequiredDialog"));
    }

    @SuppressWarnings("ALL")
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Five columns with only the middle one growing, so the message and buttons share column 3
        // between fixed margins. The message sits in row 3 and the button panel in row 6, the
        // growing row, where it is held to the bottom right above a 6dlu gap.
        contentPane.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:p:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,center:d:grow,top:6dlu:noGrow"));
        JLabel label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("AdditionalExtensionsRequiredDLG_MSG"));
        contentPane.add(label1, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        Container panel2 = new JPanel();
        // Buttons run left to right as Yes (column 1), No (column 3) and Help (column 5), with
        // 4dlu gaps, all in row 3 below a growing spacer row.
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        contentPane.add(panel2, new CellConstraints(3, 6, 1, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM, new Insets(0, 0, 0, 0)));
        helpButton = new JButton();
        this.$$$loadButtonText$$$(helpButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalHelp"));
        panel2.add(helpButton, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        noButton = new JButton();
        this.$$$loadButtonText$$$(noButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalNo"));
        panel2.add(noButton, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        yesButton = new JButton();
        this.$$$loadButtonText$$$(yesButton, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("DLG_BTN_UniversalYes"));
        panel2.add(yesButton, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Each '&' is dropped and the next character kept. The first kept character that is not
        // itself '&' becomes the mnemonic, and "&&" yields a literal '&'. For "Save && &Exit" the
        // text is "Save & Exit" with 'E' at index 7; for "&Yes" it is "Yes" with 'Y' at index 0.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing '&' has nothing after it, so the loop stops and the '&' is lost: "A&"
                // becomes "A" with no mnemonic.
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // Taken before the character is appended, so the index counts positions in the
                    // displayed text, not in the raw caption.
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
        // Same parsing as $$$loadLabelText$$$, but setMnemonic makes the letter activate the
        // button.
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
