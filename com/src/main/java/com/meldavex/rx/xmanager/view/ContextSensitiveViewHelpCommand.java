/*
 * Opens a help topic for the current context by looking up the value held by a key in a map of
 * values to topic keys. It then asks the shared help manager to open that topic, and shows an
 * error dialog over the owner window if the topic cannot be found.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.help.HelpManager;
import com.meldavex.rx.help.HelpTopicNotFoundException;
import com.meldavex.rx.messages.general.HelpTopicNotFoundError;

import java.awt.Window;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class ContextSensitiveViewHelpCommand extends AbstractVoidCommand {
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	// --------------------------------------------------------------
	/**
	 * Constructs an instance of the command.
	 * @param owner the owner window
	 * @param helpMap help map
	 * @param key the key
	 */
	public ContextSensitiveViewHelpCommand(	Window owner,
											Map<Object, String> helpMap,
											Value<?> key) {
		// Expression.TRUE is the enabling condition, so the command is always enabled.
		super(Expression.TRUE);

		this.helpMap = helpMap;
		this.owner = owner;
		this.key = key;
	}
	///////////////////////////////////////////////////////////////////////////

	// --------------------------------------------------------------
	/**
	 * Executes the view help command.
	 */
	protected void executeImpl() {
		// The key is read when the command runs, not when it is built, so the topic follows
		// whatever the key holds at that moment. An unmapped value yields a null topic key, which
		// is passed on unchanged.
		String topicKey = helpMap.get(key.getValue());

		try {
			HelpManager helpManager = HelpManager.getInstance();
			helpManager.openHelpTopic(topicKey);
		} catch (HelpTopicNotFoundException nf) {
			// Only a missing topic is handled here, and any other exception propagates to the
			// caller.
			JOptionPane.showMessageDialog(owner, new HelpTopicNotFoundError(topicKey).getMessage(),
				ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("ERR_BrowseErrorTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Help map
	 */
	private final Map<Object, String> helpMap;
	/**
	 * Owner window
	 */
	private final Window owner;
	/**
	 * Help key
	 */
	private final Value<?> key;
	///////////////////////////////////////////////////////////////////////////

}
