package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Use this rule when a keys presence in the configuration is optional.  If the key is present, then the string
 * its value set on the object using its set method.  If the key is not present, then no action is taken.</p>
 */
public class OptionalStringRule<E extends OptionalStringRule> extends SimpleStringRule<E>
{
    public static void execute(@NotNull final Map<String, String> map, @NotNull final String key,
                               @NotNull final Object element, @Nullable final String elementProperty) throws ValidationException
    {
        new OptionalStringRule<>(map, key, element, elementProperty).execute();
    }


    public OptionalStringRule(@NotNull final Map<String, String> map, @NotNull final String key,
                              @NotNull final Object element, @Nullable final String elementProperty)
    {
        super(map, key, element, elementProperty);
    }

    /**
     * Every value passes, including an absent or empty one.
     */
    @Override
    public void validate() throws ValidationException
    {
        // If the key is present, then its value is considered valid.
    }

    @Override
    public void setProperty() throws AssignmentException
    {
        // A null value leaves the element's property untouched instead of passing null to the
        // setter.
        if (value == null)
        {
            return;
        }
        
        super.setProperty();
    }
}
