/*
 * Builds the prompt shown when a session window is closed. It asks whether to stop the session or
 * leave it running, and whether to remember that answer. The shared factory creates one dialog per
 * presentation. Stop, Leave and Cancel run presentation commands, Help opens this dialog's help
 * page, and the check box is bound to the presentation's remember-choice property. The message row
 * absorbs spare height above the check box and the right-aligned button bar.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.bind.view.prompt.PromptViewFactory;
import com.meldavex.rx.bind.view.prompt.UserPromptDialog;
import com.meldavex.rx.guiutils.MnemonicString;
import com.meldavex.rx.guiutils.components.MultiLineLabel;
import com.meldavex.rx.xmanager.present.client.ConfirmSessionClosePresentation;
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
 * Asks whether closing a session window stops the session or only leaves it running, and whether to remember the choice.
 */
public class ConfirmSessionCloseDialog extends UserPromptDialog<ConfirmSessionClosePresentation> {
    /**
     * A single stateless factory serves all requests.
     */
    private static final Factory factory = new Factory();
    /**
     * The page key passed to the help command.
     */
    private static final String HELP_PAGE = "XManagerPage.ConfirmSessionCloseDialog";

    public static PromptViewFactory<ConfirmSessionClosePresentation> getFactory() {
        return factory;
    }

    private static class Factory implements PromptViewFactory<ConfirmSessionClosePresentation> {
        @Override
        public UserPromptDialog<ConfirmSessionClosePresentation> create(Window owner, ConfirmSessionClosePresentation presentation) {
            return new ConfirmSessionCloseDialog(owner, presentation);
        }
    }

    public ConfirmSessionCloseDialog(Window owner, ConfirmSessionClosePresentation presentation) {
        super(owner, presentation);
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        setTitle(resources.getString("ConfirmSessionCloseDLG_CAPTION"));

        MultiLineLabel message = new MultiLineLabel(resources.getString("ConfirmSessionCloseDLG_MSG_Question"));
        JCheckBox rememberChoice = new JCheckBox();
        // The resource text includes a mnemonic marker, which MnemonicString splits into the
        // visible text and the mnemonic.
        MnemonicString.parse(resources.getString("ConfirmSessionCloseDLG_CHK_RememberChoice")).imbue(rememberChoice);
        // Each answer button is backed by a presentation command, with its label taken from the
        // bundle key.
        JButton stopButton = new JButton(new LocalizedCommandAction(presentation.getStopCommand(), resources, "ConfirmSessionCloseDLG_BTN_Stop"));
        JButton leaveButton = new JButton(new LocalizedCommandAction(presentation.getLeaveCommand(), resources, "ConfirmSessionCloseDLG_BTN_Leave"));
        JButton cancelButton = new JButton(new LocalizedCommandAction(presentation.getCancelCommand(), resources, "DLG_BTN_UniversalCancel"));
        // The help command is created here, with the dialog as its owner.
        JButton helpButton = new JButton(new LocalizedCommandAction(new ViewHelpCommand(this, HELP_PAGE), resources, "DLG_BTN_UniversalHelp"));

        // Seven columns: buttons in the odd ones and 4dlu gaps in the even ones.
        JPanel buttonBar = new JPanel(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        // All four buttons get the same width.
        ((FormLayout) buttonBar.getLayout()).setColumnGroups(new int[][]{{1, 3, 5, 7}});
        CellConstraints cc = new CellConstraints();
        buttonBar.add(stopButton, cc.xy(1, 1));
        buttonBar.add(leaveButton, cc.xy(3, 1));
        buttonBar.add(cancelButton, cc.xy(5, 1));
        buttonBar.add(helpButton, cc.xy(7, 1));

        // A single column no narrower than 250px. Rows run message (growing), 4dlu, check box,
        // 8dlu, buttons.
        JPanel contentPane = new JPanel(new FormLayout("fill:max(d;250px):grow", "center:d:grow,top:4dlu:noGrow,center:d:noGrow,top:8dlu:noGrow,center:d:noGrow"));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(message, cc.xy(1, 1));
        contentPane.add(rememberChoice, cc.xy(1, 3));
        // The bar keeps its preferred width and is placed at the right.
        contentPane.add(buttonBar, cc.xy(1, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        setContentPane(contentPane);
        // Stop is the default button, so confirming the dialog stops the session.
        setDefaultButton(stopButton);

        // The check box is bound after layout, so its state follows the presentation from then on.
        Bindings.bind(rememberChoice, presentation.getRememberChoiceCheckBox());
    }
}
