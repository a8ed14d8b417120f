package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.security.SensitiveCharSequence;

import java.util.regex.Pattern;

/**
 * A single command in an interactive sequence
 */
public class CompiledInteractiveCommand extends CompiledCommand
{
    private final Pattern promptPattern;
    /**
     * Zero-based position of the command in the list it was compiled from.
     */
    private final int commandIndex;
    private final boolean optional;
    /**
     * Set when the source command text mentions %password%.
     */
    private final boolean sensitive;

    public CompiledInteractiveCommand(Pattern promptPattern, SensitiveCharSequence command, boolean optional, boolean sensitive, int commandIndex)
    {
        super(command);
        this.promptPattern = promptPattern;
        this.optional = optional;
        this.sensitive = sensitive;
        this.commandIndex = commandIndex;
    }

    public int getCommandIndex()
    {
        return commandIndex;
    }

    /**
     * @return The source of the precompiled pattern that represents the prompt to match in order to perform the command
     */
    public String getPrompt()
    {
        return promptPattern.toString();
    }

    /**
     * Tests if the given string matches this command's prompt pattern
     * @param str The string to check
     * @return true if the string matches
     */
    public boolean matches(String str)
    {
        // find() accepts a match anywhere in str, not only a whole-string match.
        return promptPattern.matcher(str).find();
    }

    public boolean isPromptOptional()
    {
        return optional;
    }

    public boolean isCommandSensitive()
    {
        return sensitive;
    }
}
