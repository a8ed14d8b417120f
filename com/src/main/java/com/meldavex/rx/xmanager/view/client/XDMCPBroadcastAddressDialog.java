/*
 * Builds the broadcast-address prompt: a labeled editable combo above a right-aligned
 * OK/Cancel/Help bar, with the combo bound to the presentation's combo value. The static factory
 * lets the prompt framework create the dialog for a given owner and presentation. OK and Cancel
 * run the presentation's commands, and Help opens the XDMCP definition help page. Nothing here
 * reads the chosen address; it reaches the presentation only through the binding.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.xmanager.present.client.XDMCPBroadcastAddressPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for the address that an XDMCP broadcast query is sent to. The combo suggests addresses and can be edited.
 */
public class XDMCPBroadcastAddressDialog extends UserPromptDialog<XDMCPBroadcastAddressPresentation> {
    /**
     * The factory holds no state, so one shared instance serves every caller.
     */
    private static final Factory factory = new Factory();
    /**
     * The host address dialog uses the same help page.
     */
    private static final String HELP_PAGE = "XManagerPage.XDMCPDefinition";

    public static PromptViewFactory<XDMCPBroadcastAddressPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<XDMCPBroadcastAddressPresentation> {
        @Override
        public UserPromptDialog<XDMCPBroadcastAddressPresentation> create(Window owner, XDMCPBroadcastAddressPresentation presentation) {
            return new XDMCPBroadcastAddressDialog(owner, presentation);
        }
    }

    public XDMCPBroadcastAddressDialog(Window owner, XDMCPBroadcastAddressPresentation presentation) {
        super(owner, presentation);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("XDMCPBroadcastAddressDLG_CAPTION"));

        JLabel addressLabel = new JLabel();
        // The resource text is parsed for its mnemonic and applied to the label, and setLabelFor
        // makes that mnemonic move focus to the combo.
        MnemonicString.parse(resources.getString("XDMCPBroadcastAddressDLG_LABEL_BroadcastAddress")).imbue(addressLabel);
        JComboBox addressCombo = new JComboBox();
        // The combo is editable so that an address not among the suggestions can be typed in.
        addressCombo.setEditable(true);
        addressLabel.setLabelFor(addressCombo);
        JButton okButton = new JButton(new LocalizedCommandAction(presentation.getOkCommand(), resources, "DLG_BTN_UniversalOK"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, HELP_PAGE), resources, "DLG_BTN_UniversalHelp"));

        CellConstraints cc = new CellConstraints();
        // There are three button columns with 4dlu gaps between them. The column group on 1, 3 and
        // 5 makes all three buttons as wide as the widest.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5}});
        buttonBar.add(okButton, cc.xy(1, 1));
        buttonBar.add(cancelButton, cc.xy(3, 1));
        buttonBar.add(helpButton, cc.xy(5, 1));

        // The columns are the label, a 4dlu gap, and the combo, which is at least 150 px wide and
        // takes any extra width. The rows are the combo row, an 8dlu gap, and the button bar.
        JPanel contentPane = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;150px):grow", "center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(addressLabel, cc.xy(1, 1));
        contentPane.add(addressCombo, cc.xy(3, 1));
        // The bar spans all three columns and is pushed to the right edge.
        contentPane.add(buttonBar, cc.xyw(1, 3, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Pressing Enter triggers OK.
        setDefaultButton(okButton);

        // This binding links the combo to the presentation's combo value. It is the only path by
        // which the entered address reaches the presentation.
        Bindings.bind(addressCombo, presentation.getBroadcastAddressCombo());
    }
}
