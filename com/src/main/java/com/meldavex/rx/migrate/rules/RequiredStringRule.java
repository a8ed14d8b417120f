package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Use this IRule implementation when you have a value that is required to be present for the key to be valid.  The
 * validate method only checks the presence of a string value for the key.  There is no check beyond {@code null} or
 * a blank value.</p>
 *
 * @param <E> the expected IRule generic parameter.
 */
public class RequiredStringRule<E extends RequiredStringRule> extends SimpleStringRule<E>
{
    public static void execute(@NotNull final Map<String, String> map, @NotNull final String key,
                               @NotNull final Object element, @Nullable final String elementProperty) throws ValidationException
    {
        new RequiredStringRule<>(map, key, element, elementProperty).execute();
    }


    public RequiredStringRule(@NotNull final Map<String, String> map, @NotNull final String key, @NotNull final Object element,
                              @Nullable final String elementProperty)
    {
        super(map, key, element, elementProperty);
    }


    @Override
    public void validate() throws ValidationException
    {
        super.validate();
        assert (value != null);
        // trim makes a whitespace-only value such as "   " count as missing.
        if (value.trim().length() == 0)
        {
            throw new ValidationException("missing required property: " + key);
        }
    }
}
