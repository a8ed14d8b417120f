package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This IRule implementation validates the value of a key in the values map against the {@code requiredValue} for equality.
 */
public class RequiredValueRule<E extends RequiredValueRule> extends RequiredKeyRule<E>
{
    @NotNull
    private final String requiredValue;

    public RequiredValueRule(@NotNull final Map<String, String> map, @NotNull final String key, @NotNull final String requiredValue)
    {
        super(map, key);
        this.requiredValue = requiredValue;
    }


    @Override
    public void validate() throws ValidationException
    {
        // The presence check runs first, so a missing key is reported as missing rather than as a
        // wrong value.
        super.validate();

        final String value = map.get(key);
        assert (value != null);
        // The comparison is exact and case-sensitive. "ABC" or " abc" fails against "abc".
        if (!value.equals(requiredValue))
        {
            throw new ValidationException("key \"" + key + "\", required value (" + requiredValue + "); actual=" + value);
        }
    }
}
