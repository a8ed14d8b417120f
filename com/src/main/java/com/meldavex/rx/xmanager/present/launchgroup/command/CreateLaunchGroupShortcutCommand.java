package com.meldavex.rx.xmanager.present.launchgroup.command;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.present.shortcut.ShortcutFactory;

/**
 * Command which creates a desktop shortcut to run a launch group.
 *
 */
public class CreateLaunchGroupShortcutCommand extends AbstractVoidCommand {
    
    private final Value<LaunchGroupDefinition> launchGroup;
    private final ShortcutFactory shortcutFactory;
    /**
     * Construct a new command.
     *
     * @param launchGroup Value representing the launch group to create a shortcut for.
     * @param shortcutFactory Factory used to create the desktop shortcut.
     * @param enabled Value indicating whether or not the command is enabled.
     */
    public CreateLaunchGroupShortcutCommand(
            final Value<LaunchGroupDefinition> launchGroup,
            final ShortcutFactory shortcutFactory,
            Value<Boolean> enabled) {
        // Enabled only while the flag holds and a launch group is present; the trailing constant
        // adds no condition.
        super(Expression.and(
                enabled,
                Expression.isNotNull(launchGroup),
                Expression.constant(true)));
        this.launchGroup = launchGroup;
        this.shortcutFactory = shortcutFactory;
    }

    @Override
    protected void executeImpl() {
        // The group is read at execution time, so the shortcut targets whichever group is current
        // then. The enablement condition keeps it non-null.
        final LaunchGroupDefinition selectedClient = launchGroup.getValue();
        shortcutFactory.createLaunchGroupDesktopShortcut(selectedClient);
    }
}
