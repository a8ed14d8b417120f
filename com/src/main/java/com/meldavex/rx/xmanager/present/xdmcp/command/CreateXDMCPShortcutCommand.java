package com.meldavex.rx.xmanager.present.xdmcp.command;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

/**
 * Command for creating xdmcp desktop shortcuts.
 */
public class CreateXDMCPShortcutCommand extends AbstractVoidCommand {

    private final Value<XDMCPDefinition> xdmcpDefinition;
    private final ShortcutFactory shortcutFactory;

    /**
     * Constructor.
     *
     * @param xdmcpDefinition the current xdmcp definition
     * @param shortcutFactory factory for creating desktop shortcuts
     * @param enabled the command is enabled when this is true
     */
    public CreateXDMCPShortcutCommand(
        final Value<XDMCPDefinition> xdmcpDefinition,
        final ShortcutFactory shortcutFactory,
        final Value<Boolean> enabled) {

        // The command is enabled only when the flag is true and a definition is present.
        super(Expression.and(enabled, Expression.isNotNull(xdmcpDefinition), Expression.constant(true)));
        this.xdmcpDefinition = xdmcpDefinition;
        this.shortcutFactory = shortcutFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeImpl() {
        // The definition is read when the command runs, so the shortcut is made for whatever
        // definition is current then. It is non-null whenever the command is enabled.
        final XDMCPDefinition selectedClient = xdmcpDefinition.getValue();

        shortcutFactory.createXDMCPDesktopShortcut(selectedClient);
    }
}
