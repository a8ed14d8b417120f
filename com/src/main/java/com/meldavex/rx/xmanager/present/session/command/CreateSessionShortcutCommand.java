/*
 * Exposes desktop-shortcut creation for the currently selected session definition as a command
 * that the binding layer enables and runs.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

public class CreateSessionShortcutCommand extends AbstractVoidCommand {
	private final Value<SessionDefinition> session;
	private final ShortcutFactory shortcutFactory;
	public CreateSessionShortcutCommand(Value<SessionDefinition> session, ShortcutFactory shortcutFactory, Value<Boolean> enabled) {
		// Enabled only while the caller's flag holds and a session is selected; the constant true
		// term leaves the conjunction unchanged.
		super(Expression.and(enabled, Expression.isNotNull(session), Expression.constant(true)));
		this.session = session;
		this.shortcutFactory = shortcutFactory;
	}
	
	@Override
	protected void executeImpl() {
		// Read at execution time, not at construction, so the session selected at that moment is
		// the one used.
		SessionDefinition selectedSession = session.getValue();
		shortcutFactory.createSessionDesktopShortcut(selectedSession);
	}

}
