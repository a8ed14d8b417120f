/*
 * Reads the "UserId Prompt" entry and accepts only the exact value "login:|Username:". When set
 * runs, it appends one fixed login prompt to the shell login element's prompt list. The base
 * validation runs first, and a null value skips the check.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HumUserIdPromptRule<E extends HumUserIdPromptRule> extends RequiredStringRule<E>
{
    public HumUserIdPromptRule(@NotNull Map<String, String> map, @NotNull ShellLoginElement element)
    {
        super(map, USER_ID_KEY, element, null);
    }

    public static final String USER_ID_KEY      = "UserId Prompt";
    /**
     * The whole string, including "|", is compared literally rather than treated as alternatives.
     */
    public static final String USER_ID_VALUE    = "login:|Username:";

    @Override
    public void validate() throws ValidationException
    {
        super.validate();

        if (value == null)
            return;

        // The comparison is case-sensitive, so any other spelling or order throws.
        if (!value.equals(USER_ID_VALUE))
            throw new ValidationException("Unsupported UserId Prompt: " + value);
    }

    @Override
    public void set() throws AssignmentException
    {
        // The value is not used here: the pattern matches "login:" at the end of a line, followed
        // by optional spaces or tabs, and is answered with the "%user%" token.
        ShellPromptElement spe = new ShellPromptElement("login:[ \\t]*$", "%user%", true);
        //noinspection ConstantConditions
        assert element != null;
        ((ShellLoginElement)element).getLoginPrompts().add(spe);
    }
}
