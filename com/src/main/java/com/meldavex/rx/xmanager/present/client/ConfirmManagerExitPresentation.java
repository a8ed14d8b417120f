package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.ConfirmManagerExitPrompt;

/**
 * A class representing a presentation for a ConfirmManagerExit prompt.
 */
public class ConfirmManagerExitPresentation extends UserPromptPresentation<ConfirmManagerExitPrompt>
{
    /**
     * One shared factory; it holds no state, and every create call builds a fresh presentation.
     */
    private static final Factory factory = new Factory();

    private static class Factory implements PromptPresentationFactory<ConfirmManagerExitPrompt>
    {
        public UserPromptPresentation<ConfirmManagerExitPrompt> create(TaskExecutors taskManager,
                                                                       ConfirmManagerExitPrompt prompt)
        {
            return new ConfirmManagerExitPresentation(taskManager, prompt);
        }
    }

    /**
     * Get the presentation factory.
     *
     * @return The presentation factory
     */
    public static PromptPresentationFactory<ConfirmManagerExitPrompt> getFactory()
    {
        return factory;
    }

    private final Command<Void> stopCommand;
    private final Command<Void> leaveCommand;
    private final CheckComponent rememberChoiceCheck;

    /**
     * Constructor.
     *
     * @param taskManager The task manager
     * @param prompt The prompt to display.
     */
    public ConfirmManagerExitPresentation(TaskExecutors taskManager, ConfirmManagerExitPrompt prompt)
    {
        super(taskManager, prompt);

        stopCommand = new StopCommand(prompt);
        // Only leave takes an enabled value, from the prompt's LEAVE_ENABLED property; stop is
        // given none.
        leaveCommand = new LeaveCommand(prompt, this.prompt.getMutableProperty(ConfirmManagerExitPrompt.LEAVE_ENABLED));
        // Bound to a mutable prompt property, so toggling the box writes the remember flag into
        // the prompt itself.
        rememberChoiceCheck = CheckComponent.create(this.prompt.getMutableProperty(ConfirmManagerExitPrompt.REMEMBER_CHOICE));
    }

    /**
     * Get the command which answers the prompt with stop selected.
     *
     * @return The stop command
     */
    public Command<Void> getStopCommand()
    {
        return stopCommand;
    }

    /**
     * Get the command which answers the prompt with stop not selected.
     *
     * @return The leave command
     */
    public Command<Void> getLeaveCommand()
    {
        return leaveCommand;
    }

    /**
     * Get the check box which determines whether this choice is stored.
     *
     * @return The check box
     */
    public CheckComponent getRememberChoiceCheckBox()
    {
        return rememberChoiceCheck;
    }

    /**
     * Stop and leave both answer with OK, so the stop flag alone tells the caller which one was
     * chosen.
     */
    private static class StopCommand extends ResultCommand
    {
        private final ConfirmManagerExitPrompt prompt;

        private StopCommand(ConfirmManagerExitPrompt prompt)
        {
            super(prompt, PromptResult.OK);
            this.prompt = prompt;
        }

        protected void executeImpl()
        {
            // The flag is set before the superclass passes on the OK result, so it is already in
            // place when the answer arrives.
            prompt.setStop(true);
            super.executeImpl();
        }
    }
    
    private static class LeaveCommand extends ResultCommand
    {
        private final ConfirmManagerExitPrompt prompt;

        private LeaveCommand(ConfirmManagerExitPrompt prompt, Value<Boolean> enabled)
        {
            super(prompt, PromptResult.OK, enabled);
            this.prompt = prompt;
        }

        protected void executeImpl()
        {
            // Written explicitly as false so that leaving never depends on whatever stop value the
            // prompt already held.
            prompt.setStop(false);
            super.executeImpl();
        }
    }
}
