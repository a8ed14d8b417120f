package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The sole purpose of this IRule implementation is to validate the presence of a key in the
 * values map.  No attempt is made to retain the associated values.  It is possible to have a key
 * without a value or even question the value at all since the rule does not check the presence
 * of a value for the key.
 */
public class RequiredKeyRule<E extends RequiredKeyRule> implements IRule<E>
{
    @NotNull
    protected final Map<String, String> map;

    @NotNull
    protected final String key;

    public RequiredKeyRule(@NotNull final Map<String, String> map, @NotNull final String key)
    {
        this.map = map;
        this.key = key;
    }


    /**
     * Final, so subclasses can change only validate; this rule never converts or assigns.
     */
    @Override
    public final void convert()
    {
        // There is no value of the key to convert.
    }

    @Override
    public void validate() throws ValidationException
    {
        // Only presence is checked. A key mapped to "" passes.
        if (!map.containsKey(key))
        {
            throw new ValidationException("required key missing: " + key);
        }
    }

    @Override
    public final void set() throws AssignmentException
    {
        // There is nothing to do here since the value of the key is ignored.
    }

    @Override
    public final E execute() throws ValidationException, AssignmentException
    {
        convert();
        validate();
        set();
        // The unchecked cast is correct only when E matches the runtime class.
        return ((E) this);
    }
}
