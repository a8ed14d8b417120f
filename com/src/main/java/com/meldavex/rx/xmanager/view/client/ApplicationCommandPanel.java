/*
 * A one-row panel with a caption and an editable combo box holding the client command, bound to an
 * AppCommandListPresentation. The constructor builds the layout and gives label and combo the same
 * help key. It then binds the combo to the presentation's last command, rendered over the
 * presentation's application list.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.guiutils.components.EditableComboBox;
import com.meldavex.rx.help.HelpTipManager;
import com.meldavex.rx.xmanager.present.client.AppCommandListPresentation;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ApplicationCommandPanel extends JPanel {
    private JPanel mainPanel;
    private JLabel commandLabel;
    private JComboBox command;

    private void createUIComponents() {
        // The panel itself is the layout root, so the label and combo are added directly to this
        // object and $$$getRootComponent$$$ returns this.
        mainPanel = this;
    }

    public ApplicationCommandPanel(AppCommandListPresentation presentation) {
        // Must come before the help keys and bindComponents, which use commandLabel and command
        // created here.
        $$$setupUI$$$();

        HelpTipManager helpTipManager = HelpTipManager.getInstance();

        helpTipManager.setComponentHelpKey(commandLabel, "XManager.Client.Command");
        helpTipManager.setComponentHelpKey(command, "XManager.Client.Command");

        bindComponents(presentation);
    }

    @SuppressWarnings("unchecked")
    protected void bindComponents(AppCommandListPresentation presentation) {
        // The renderer is given the presentation's application list; the raw ListCellRenderer and
        // JComboBox types are why unchecked warnings are suppressed.
        ListCellRenderer renderer = new HostAppListCellRenderer(presentation.getApplications());
        command.setRenderer(renderer);

        Bindings.bind(command, presentation.getLastCommand());
    }

    @SuppressWarnings("ALL")
    private void $$$setupUI$$$() {
        // Runs first so that mainPanel is set before setLayout is called on it.
        createUIComponents();
        // Column 1 fits the label, column 2 is a 4dlu gap and column 3 grows; the combo uses FILL,
        // so it stretches as the panel widens.
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        commandLabel = new JLabel();
        this.$$$loadLabelText$$$(commandLabel, ResourceBundle.getBundle("com/meldavex/rx/xmanager/view/XManager").getString("XClientsP_COMBO_ClientCommand"));
        mainPanel.add(commandLabel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        command = new EditableComboBox();
        command.setEditable(true);
        mainPanel.add(command, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Same ampersand parsing as the dialogs: "Co&mmand" would show "Command" with 'm'
        // underlined at index 2.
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
}
