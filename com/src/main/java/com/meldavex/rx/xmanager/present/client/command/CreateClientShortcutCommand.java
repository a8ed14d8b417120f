/*
 * Creates a desktop shortcut for the client definition held in the given value by passing it to
 * the shortcut factory.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

public class CreateClientShortcutCommand extends AbstractVoidCommand {
	private final Value<ClientDefinition> client;
	private final ShortcutFactory shortcutFactory;

	public CreateClientShortcutCommand(Value<ClientDefinition> client, ShortcutFactory shortcutFactory, Value<Boolean> enabled) {
		// Enabled while the flag is true and a client is present; the constant true term leaves
		// the conjunction unchanged.
		super(Expression.and(enabled, Expression.isNotNull(client), Expression.constant(true)));
		this.client = client;
		this.shortcutFactory = shortcutFactory;
	}

	@Override
	protected void executeImpl() {
		ClientDefinition selectedClient = client.getValue();
		shortcutFactory.createClientDesktopShortcut(selectedClient);
	}
}
