/*
 * Builds the prompt shown when the manager exits while sessions are running. It offers Stop, Leave
 * and Cancel, plus Help and a remember-choice check box. The shared factory creates one dialog per
 * presentation. Each button runs a presentation command, and the check box is bound to the
 * presentation's remember-choice property, which therefore holds the box's state. The layout
 * stacks three parts: a message that takes extra height, the check box, and a right-aligned button
 * bar.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.MultiLineLabel;
import com.meldavex.rx.xmanager.present.client.ConfirmManagerExitPresentation;
import com.meldavex.rx.xmanager.view.ViewHelpCommand;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Asks whether exiting the manager stops the running sessions or leaves them running, and whether to remember the choice.
 */
public class ConfirmManagerExitDialog extends UserPromptDialog<ConfirmManagerExitPresentation> {
    /**
     * One factory is shared, because it keeps no state between calls.
     */
    private static final Factory factory = new Factory();
    /**
     * The help page that the Help button opens.
     */
    private static final String HELP_PAGE = "XManagerPage.ConfirmManagerExitDialog";

    public static PromptViewFactory<ConfirmManagerExitPresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<ConfirmManagerExitPresentation> {
        @Override
        public UserPromptDialog<ConfirmManagerExitPresentation> create(Window owner, ConfirmManagerExitPresentation presentation) {
            return new ConfirmManagerExitDialog(owner, presentation);
        }
    }

    public ConfirmManagerExitDialog(Window owner, ConfirmManagerExitPresentation presentation) {
        super(owner, presentation);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("ConfirmManagerExitDLG_CAPTION"));

        MultiLineLabel message = new MultiLineLabel(resources.getString("ConfirmManagerExitDLG_MSG_Question"));
        JCheckBox rememberChoice = new JCheckBox();
        // Parses the mnemonic marker in the resource text and applies both the text and the
        // mnemonic to the check box.
        MnemonicString.parse(resources.getString("ConfirmManagerExitDLG_CHK_RememberChoice")).imbue(rememberChoice);
        // Stop, Leave and Cancel each run their own presentation command; only the text comes from
        // the bundle.
        JButton stopButton = new JButton(new LocalizedCommandAction(presentation.getStopCommand(), resources, "ConfirmManagerExitDLG_BTN_Stop"));
        JButton leaveButton = new JButton(new LocalizedCommandAction(presentation.getLeaveCommand(), resources, "ConfirmManagerExitDLG_BTN_Leave"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        // The help command is built in the view and takes this dialog as its owner.
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, HELP_PAGE), resources, "DLG_BTN_UniversalHelp"));

        // Buttons occupy columns 1, 3, 5 and 7; the even columns are 4dlu gaps.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        // All four buttons get the same width.
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5, 7}});
        CellConstraints cc = new CellConstraints();
        buttonBar.add(stopButton, cc.xy(1, 1));
        buttonBar.add(leaveButton, cc.xy(3, 1));
        buttonBar.add(cancelButton, cc.xy(5, 1));
        buttonBar.add(helpButton, cc.xy(7, 1));

        // One column at least 250px wide. The message row grows to take any extra height, followed
        // by a 4dlu gap, the check box, an 8dlu gap and the bar.
        JPanel contentPane = new JPanel(new FormLayout("fill:max(d;250px):grow", "center:d:grow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(message, cc.xy(1, 1));
        contentPane.add(rememberChoice, cc.xy(1, 3));
        // Keeps the bar at its natural width and pushes it to the right edge.
        contentPane.add(buttonBar, cc.xy(1, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Stop is the default button, so confirming the dialog stops the sessions.
        setDefaultButton(stopButton);

        // Binds the check box last, after the components have been laid out.
        Bindings.bind(rememberChoice, presentation.getRememberChoiceCheckBox());
    }
}
