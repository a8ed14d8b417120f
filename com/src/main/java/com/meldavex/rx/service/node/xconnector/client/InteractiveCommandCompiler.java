package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.messages.client.InvalidPromptError;
import com.meldavex.rx.security.SensitiveCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;

/**
 * Compiles interactive commands by splitting up the command and the prompt. The prompt is compiled
 * as a regular expression; the command can have macros.
 */
public class InteractiveCommandCompiler extends CommandCompiler
{
    @NotNull
    public static final String PROMPT_MACRO_NAME = "prompt";
    public static final String PROMPT_MACRO = "%prompt%";

    public InteractiveCommandCompiler(ClientMacros macros)
    {
        super(macros);
    }

    /**
     * Compiles the given interactive commands by compiling each prompt as a regular expression, and then
     * expanding all macros contained in the command itself.
     * @param commands The interactive commands to compile
     * @return The compiled commands
     */
    public List<CompiledInteractiveCommand> compile(List<InteractiveCommand> commands) throws InvalidCommandListException
    {
        // Output keeps input order, and each entry records its list index. The first invalid entry
        // aborts with that index; nothing partial is returned.
        List<CompiledInteractiveCommand> compiledCommands = new ArrayList<CompiledInteractiveCommand>();
        for (int commandIndex = 0; commandIndex < commands.size(); commandIndex++)
        {
            InteractiveCommand command = commands.get(commandIndex);
            try
            {
                String promptString = command.getPrompt();

                // The prompt must represent a valid regular expression pattern.
                // Macros are not supported for prompts.

                int flags = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE;
                // The prompt is compiled before macros are expanded, so an invalid regex is
                // reported first. Matching is case-insensitive, and ^ and $ match at every line
                // break.
                Pattern promptPattern = Pattern.compile(promptString, flags);

                // Now expand macros in the command
                SensitiveCharSequence commandString = expandMacros(command.getCommand());
                // Checked against the unexpanded command text, in any letter case, to mark the
                // command sensitive.
                boolean isSecure = command.getCommand().toLowerCase(Locale.getDefault()).contains("%password%");

                compiledCommands.add(
                        new CompiledInteractiveCommand(promptPattern, commandString, command.isPromptOptional(), isSecure, commandIndex));
            }
            catch (InvalidCommandException e)
            {
                throw new InvalidCommandListException(e, commandIndex);
            }
            catch (PatternSyntaxException e)
            {
                // Carries the pattern, error position and description so the caller can point at
                // the bad prompt.
                throw new InvalidCommandListException(
                        new InvalidPromptError(e.getPattern(), e.getIndex(), e.getDescription()), commandIndex);
            }
        }

        return compiledCommands;
    }
}
