package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.help.HelpManager;
import com.meldavex.rx.help.HelpTopicNotFoundException;
import com.meldavex.rx.messages.general.HelpTopicNotFoundError;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * The <code>ViewHelpCommand</code> class provides a command implementation which views the help for the component.
 *
 */
public class ViewHelpCommand extends AbstractVoidCommand {

    private final String _topicKey;
    private final Window _owner;

    /**
     * Constructs a command that opens the given help page.
     *
     * @param owner   the owner of this command.
     * @param page the alias used for the help navigation.
     */
    public ViewHelpCommand(final Window owner, final String page) {
        // The constructor argument feeds the command's enabled state, which Expression.TRUE holds
        // on.
        super(Expression.TRUE);  // Always enabled.
        _topicKey = page;
        _owner = owner;
    }

    /**
     * Opens the help topic; shows an error dialog if the topic cannot be found.
     */
    @Override
    protected void executeImpl() {
        try {
            HelpManager helpManager = HelpManager.getInstance();
            // Only a missing topic is handled here. Any other exception from HelpManager
            // propagates to the caller.
            helpManager.openHelpTopic(_topicKey);
        } catch (HelpTopicNotFoundException nf) {
            // The error dialog is parented to _owner so it appears over the window that asked for
            // help.
            JOptionPane.showMessageDialog(_owner, new HelpTopicNotFoundError(_topicKey).getMessage(),
                    ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("ERR_BrowseErrorTitle"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

}
