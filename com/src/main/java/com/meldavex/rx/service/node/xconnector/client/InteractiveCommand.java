/*
 * Pairs a command string with the prompt regular expression that must be seen before the command
 * is sent, plus a flag marking that prompt as optional. The two-argument constructor makes the
 * prompt required. Equality and hashing extend those of Command with the prompt text and the flag.
 */
package com.meldavex.rx.service.node.xconnector.client;

import org.jetbrains.annotations.NotNull;

/**
 * A single command in an interactive sequence
 */
public class InteractiveCommand extends Command
{
    @NotNull
    private final String prompt;
    private final boolean optional;

    public InteractiveCommand(@NotNull String prompt, @NotNull String command)
    {
        this(prompt, command, false);
    }

    public InteractiveCommand(@NotNull String prompt, @NotNull String command, boolean isOptionalPrompt)
    {
        super(command);
        this.prompt = prompt;
        optional = isOptionalPrompt;
    }

    /**
     * @return The regular expression of the prompt to match in order to perform the command
     */
    @NotNull
    public String getPrompt()
    {
        return prompt;
    }

    public boolean isPromptOptional()
    {
        return optional;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Delegating first lets Command compare its own state, so only the prompt and the flag are
        // left to check here.
        if (!super.equals(o)) return false;

        InteractiveCommand that = (InteractiveCommand)o;

        return optional == that.optional && prompt.equals(that.prompt);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + prompt.hashCode();
        // The flag adds 1 or 0, so two otherwise equal commands that differ only in optionality
        // usually hash differently.
        result = 31 * result + (optional ? 1 : 0);
        return result;
    }
}
