package com.meldavex.rx.migrate.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>This check is used when a key/value pair is not required for the configuration.  If the key is not present its
 * value is set to the {@code defaultValue}.</p>
 */
public class OptionalIntegerRule<E extends OptionalIntegerRule> extends Rule<E>
{
    private final String key;

    /**
     * The value to set if the key is not present in the configuration.
     */
    private final int defaultValue;

    /**
     * The integer value of the key's value if parsable and valid.
     */
    private int value;

    /**
     * If true, the value of key is not a valid integer representation.
     */
    private boolean parseError;


    public OptionalIntegerRule(@NotNull final Map<String, String> map, @NotNull final String key, @Nullable final Object element,
                               @Nullable final String elementProperty, final int defaultValue)
    {
        super(map, element, elementProperty);
        this.key = key;
        this.defaultValue = defaultValue;
        this.parseError = false;
    }


    /**
     * This value is only valid after the execute() method is called.
     */
    public int getValue()
    {
        return (value);
    }


    @Override
    public void convert()
    {
        // If the key is not present, set the default value.
        final String stringValue = map.get(key);
        // Missing and empty values are treated alike and both take defaultValue.
        if ((stringValue == null) || (stringValue.length() == 0))
        {
            value = defaultValue;
        }
        else
        {
            try
            {
                // Leading or trailing spaces, decimals and out-of-range values all fail here. For
                // example " 42", "4.2" and "2147483648" are rejected, but "+42" is accepted.
                value = Integer.parseInt(stringValue);
            }
            catch (NumberFormatException ignore)
            {
                // value keeps its previous content, not defaultValue. validate throws before set
                // can pass it on.
                parseError = true;
            }
        }
    }


    @Override
    public void validate() throws ValidationException
    {
        if (parseError)
        {
            // The raw, unparsed value is included to show what failed.
            throw new ValidationException("number format exception for key " + key + ": " + map.get(key));
        }
    }


    @Override
    protected void setProperty() throws AssignmentException
    {
        try
        {
            assert (element != null);
            // Only a public setter taking a primitive int is found.
            final Method method = element.getClass().getMethod(elementMethodName, int.class);
            method.invoke(element, value);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
            throw new AssignmentException(e);
        }
    }
}
