package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.HostBannerPrompt;

/**
 * A class representing a presentation for a host banner prompt.
 */
public class HostBannerPresentation extends UserPromptPresentation<HostBannerPrompt>
{
    /**
     * One shared factory; it keeps no state and creates a new presentation for each banner prompt.
     */
    private static final Factory factory = new Factory();

    private static class Factory implements PromptPresentationFactory<HostBannerPrompt>
    {
        public UserPromptPresentation<HostBannerPrompt> create(TaskExecutors taskManager,
                                                               HostBannerPrompt prompt)
        {
            return new HostBannerPresentation(taskManager, prompt);
        }
    }

    /**
     * Get the presentation factory.
     *
     * @return The presentation factory
     */
    public static PromptPresentationFactory<HostBannerPrompt> getFactory()
    {
        return factory;
    }

    private final TextLabel hostLabel;
    private final TextLabel userLabel;
    private final TextLabel messageLabel;

    /**
     * Constructor.
     *
     * @param taskManager The task manager
     * @param prompt The prompt to display.
     */
    public HostBannerPresentation(TaskExecutors taskManager, HostBannerPrompt prompt)
    {
        // The superclass stores the prompt; the labels below read it through this.prompt.
        super(taskManager, prompt);

        // The labels read the prompt's properties through getProperty rather than
        // getMutableProperty, so they only display host, user and message.
        hostLabel = TextLabel.create(this.prompt.getProperty(HostBannerPrompt.HOST));
        userLabel = TextLabel.create(this.prompt.getProperty(HostBannerPrompt.USER));
        messageLabel = TextLabel.create(this.prompt.getProperty(HostBannerPrompt.MESSAGE));
    }

    /**
     * Get the host label.
     *
     * @return The host label
     */
    public TextLabel getHostLabel()
    {
        return hostLabel;
    }

    /**
     * Get the user label.
     *
     * @return The user label
     */
    public TextLabel getUserLabel()
    {
        return userLabel;
    }

    /**
     * Get the message label.
     *
     * @return The message label
     */
    public TextLabel getMessageLabel()
    {
        return messageLabel;
    }
}
