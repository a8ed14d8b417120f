package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.ConfirmSessionClosePrompt;

/**
 * A class representing a presentation for a ConfirmSessionClose prompt.
 */
public class ConfirmSessionClosePresentation extends UserPromptPresentation<ConfirmSessionClosePrompt>
{
    /**
     * One shared, stateless factory; each create call returns a new presentation.
     */
    private static final Factory factory = new Factory();

    private static class Factory implements PromptPresentationFactory<ConfirmSessionClosePrompt>
    {
        public UserPromptPresentation<ConfirmSessionClosePrompt> create(TaskExecutors taskManager,
                                                                        ConfirmSessionClosePrompt prompt)
        {
            return new ConfirmSessionClosePresentation(taskManager, prompt);
        }
    }

    /**
     * Get the presentation factory.
     *
     * @return The presentation factory
     */
    public static PromptPresentationFactory<ConfirmSessionClosePrompt> getFactory()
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
    public ConfirmSessionClosePresentation(TaskExecutors taskManager, ConfirmSessionClosePrompt prompt)
    {
        super(taskManager, prompt);

        stopCommand = new StopCommand(prompt);
        // Leave takes its enabled state from the prompt's LEAVE_ENABLED property; stop is given no
        // enabled value.
        leaveCommand = new LeaveCommand(prompt, this.prompt.getMutableProperty(ConfirmSessionClosePrompt.LEAVE_ENABLED));
        // Uses a mutable prompt property, so ticking the box stores the remember flag in the
        // prompt.
        rememberChoiceCheck = CheckComponent.create(this.prompt.getMutableProperty(ConfirmSessionClosePrompt.REMEMBER_CHOICE));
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
     * Both commands answer with OK, so the stop flag is the only thing that separates stopping
     * from leaving.
     */
    private static class StopCommand extends ResultCommand
    {
        private final ConfirmSessionClosePrompt prompt;

        private StopCommand(ConfirmSessionClosePrompt prompt)
        {
            super(prompt, PromptResult.OK);
            this.prompt = prompt;
        }

        protected void executeImpl()
        {
            // Set before the superclass passes on the OK result, so the flag is in place when the
            // prompt is answered.
            prompt.setStop(true);
            super.executeImpl();
        }
    }
    
    private static class LeaveCommand extends ResultCommand
    {
        private final ConfirmSessionClosePrompt prompt;

        private LeaveCommand(ConfirmSessionClosePrompt prompt, Value<Boolean> enabled)
        {
            super(prompt, PromptResult.OK, enabled);
            this.prompt = prompt;
        }

        protected void executeImpl()
        {
            // Explicitly false, so leaving never depends on the stop value the prompt held
            // beforehand.
            prompt.setStop(false);
            super.executeImpl();
        }
    }
}
