package com.meldavex.rx.migrate.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the value under key and turns it into a boolean. A missing or empty value gives
 * defaultValue. Otherwise, a value fully matching the expression gives the opposite of the
 * default.
 */
public class OptionalBooleanRule<E extends OptionalBooleanRule> extends Rule<E>
{
    /**
     * The converted value: the default value, or its opposite when the key's value matches the expression.
     */
    private boolean value;


    /**
     * Use this if you want to avoid capturing the E generic parameter.
     */
    public static OptionalBooleanRule<OptionalBooleanRule> create(@NotNull final Map<String, String> map, @NotNull final String key,
                                                                  @NotNull final Object element, @Nullable final String elementProperty,
                                                                  final boolean defaultValue, final String oppositeValueExpression)
    {
        return new OptionalBooleanRule<>(map, key, element, elementProperty,
                                         defaultValue, oppositeValueExpression);
    }


    /**
     * Runs convert, validate and set in that order on a new instance.
     */
    public static void execute(@NotNull final Map<String, String> map, @NotNull final String key,
                               @NotNull final Object element, @Nullable final String elementProperty,
                               final boolean defaultValue, final String oppositeValueExpression) throws ValidationException
    {
        create(map, key, element, elementProperty, defaultValue, oppositeValueExpression).execute();
    }


    private final String key;

    /**
     * The value to set if the key is not present in the configuration.
     */
    private final boolean defaultValue;

    /**
     * If true, the value expression is not a valid regular expression.
     */
    private boolean parseError;

    /**
     * Regular expression selecting the opposite of the default value; a leading '!' negates the match.
     */
    private final String oppositeValueExpression;

    public OptionalBooleanRule(@NotNull final Map<String, String> map, @NotNull final String key,
                               @NotNull final Object element, @Nullable final String elementProperty,
                               final boolean defaultValue, final String oppositeValueExpression)
    {
        super(map, element, elementProperty);
        this.key = key;
        this.defaultValue = defaultValue;
        this.parseError = false;
        this.oppositeValueExpression = oppositeValueExpression;
    }


    /**
     * This value is only valid after the execute() method is called.
     */
    public boolean getValue()
    {
        return (value);
    }


    @Override
    public void convert()
    {
        // If the key is not present, set the default value.
        final String stringValue = map.get(key);
        if ((stringValue == null) || (stringValue.length() == 0))
        {
            value = defaultValue;
        }
        else
        {
            try
            {
                // The length check keeps charAt from throwing on an empty expression. An empty
                // expression never matches the non-empty value here, so the result is
                // defaultValue.
                if ((oppositeValueExpression.length() > 0) && (oppositeValueExpression.charAt(0) == '!'))
                {
                    // A bare "!" leaves "", which never matches a non-empty value, so the result
                    // is always the opposite of defaultValue.
                    final String valueExpression = oppositeValueExpression.substring(1);
                    final boolean match = stringValue.matches(valueExpression);
                    // With "!no" and a default of true, the value "no" gives false ^ true = true,
                    // and "maybe" gives true ^ true = false.
                    value = (!match) ^ defaultValue; // negated match XOR the default value
                }
                else
                {
                    // String.matches needs the whole value to match. With "yes" as the expression,
                    // "yes" matches but "yesno" does not.
                    final boolean match = stringValue.matches(oppositeValueExpression);
                    // With a default of false, a match gives true and a mismatch gives false.
                    value = match ^ defaultValue; // match XOR default value
                }
            }
            catch (PatternSyntaxException ignore)
            {
                // value stays at whatever it held before. validate then throws, so that value
                // never reaches the setter.
                parseError = true;
            }
        }
    }


    @Override
    public void validate() throws ValidationException
    {
        if (parseError)
        {
            throw new ValidationException("pattern syntax exception");
        }
    }


    @Override
    protected void setProperty() throws AssignmentException
    {
        try
        {
            assert (element != null);
            // The setter must be public and take a primitive boolean. A method taking Boolean is
            // not found.
            final Method method = element.getClass().getMethod(elementMethodName, boolean.class);
            // The boolean is boxed for invoke, and reflection unboxes it for the primitive
            // parameter.
            method.invoke(element, value);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
        {
            // Reflection failures and exceptions thrown by the setter itself are all wrapped the
            // same way.
            throw new AssignmentException(e);
        }
    }
}
