/*
 * Holds a list of command settings together with a prompt string and an integer timeout, as a bean
 * that fires a change event whenever either of the two extra values is set to a different value.
 * The copy constructor duplicates each command through the CommandSettings copy constructor, so
 * the new list and the source share no command objects. Equality and hashing extend the base
 * class's versions with the prompt and the timeout, and equality requires the exact same runtime
 * class.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Stores login commands, along with the command prompt and the prompt timeout.
 */
public class LoginCommandList extends CommandList {
    public static final Property<LoginCommandList, String> COMMAND_PROMPT =
            Property.get(LoginCommandList.class, String.class, "commandPrompt");
    public static final Property<LoginCommandList, Integer> PROMPT_TIMEOUT =
            Property.get(LoginCommandList.class, Integer.class, "promptTimeout");

    /**
     * Builds a fresh list with one new CommandSettings per source element, in the same order; an
     * empty source yields an empty list.
     */
    private static List<CommandSettings> copy(List<CommandSettings> source){
        List<CommandSettings> destination = new ArrayList<CommandSettings>();
        for (CommandSettings settings : source) {
            destination.add(new CommandSettings(settings));
        }
        return destination;
    }
    private String commandPrompt = "";
    private int promptTimeout;
    
    public LoginCommandList() {
        this(new ArrayListModel<CommandSettings>(), "");
    }
    /**
     * The timeout is not taken here and stays 0.
     */
    public LoginCommandList(ObservableList<CommandSettings> commands, String commandPrompt) {
        super(commands);
        this.commandPrompt = commandPrompt;
    }
    
    public LoginCommandList(LoginCommandList source) {
        super(copy(source.getCommands()));
        this.commandPrompt = source.commandPrompt;
        this.promptTimeout = source.promptTimeout;
    }

    public final String getCommandPrompt() {
        return commandPrompt;
    }

    public final void setCommandPrompt(String commandPrompt) {
        if (!equals(this.commandPrompt, commandPrompt)) {
            final String temp = this.commandPrompt;
            this.commandPrompt = commandPrompt;
            firePropertyChange(COMMAND_PROMPT, temp, this.commandPrompt);
        }
    }
    
    public final int getPromptTimeout() {
        return promptTimeout;
    }

    public final void setPromptTimeout(int promptTimeout) {
        if (this.promptTimeout != promptTimeout) {
            final int temp = this.promptTimeout;
            this.promptTimeout = promptTimeout;
            firePropertyChange(PROMPT_TIMEOUT, temp, this.promptTimeout);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // Comparing getClass() rather than using instanceof means a subclass instance is never
        // equal to a plain LoginCommandList.
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        LoginCommandList that = (LoginCommandList) obj;

        if (promptTimeout != that.promptTimeout) return false;
        if (commandPrompt != null ? !commandPrompt.equals(that.commandPrompt) : that.commandPrompt != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: a base hash of 1, a null prompt and a timeout of 5 give 31*1+0 = 31, then
        // 31*31+5 = 966.
        int result = super.hashCode();
        result = 31 * result + (commandPrompt != null ? commandPrompt.hashCode() : 0);
        result = 31 * result + promptTimeout;
        return result;
    }
}
