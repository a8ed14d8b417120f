/*
 * Reads the "Password Prompt" entry from the hummingbird map and lets only the exact value
 * "password:" through validation. When set runs, it appends one fixed password prompt to the shell
 * login element's list of login prompts. The base validation runs first, and a null value skips
 * the check here.
 */
package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.identifiable.definition.ShellLoginElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class HumPasswordPromptRule<E extends HumPasswordPromptRule> extends RequiredStringRule<E>
{
    public HumPasswordPromptRule(@NotNull Map<String, String> map, @NotNull ShellLoginElement element)
    {
        super(map, PASSWORD_KEY, element, null);
    }

    public static final String PASSWORD_KEY     = "Password Prompt";
    public static final String PASSWORD_REGEX   = "password:";

    @Override
    public void validate() throws ValidationException
    {
        super.validate();

        if (value == null)
            return;

        // The comparison is exact and case-sensitive, so "Password:" or "password: " would be
        // rejected.
        if (!value.equals(PASSWORD_REGEX))
            throw new ValidationException("Unsupported UserId Prompt: " + value);
    }

    @Override
    public void set() throws AssignmentException
    {
        // The value is not used here: every call adds the same pattern, which matches "password"
        // or "Password", any text, a colon, and trailing spaces or tabs. The prompt is answered
        // with the "%password%" token.
        ShellPromptElement spe = new ShellPromptElement("[pP]assword.*:[ \\t]*$", "%password%", true);
        //noinspection ConstantConditions
        assert element != null;
        ((ShellLoginElement)element).getLoginPrompts().add(spe);
    }
}
