package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This abstract implementation of an IRule is provided as a common base class.
 */
public abstract class Rule<E extends Rule> implements IRule<E>
{
    @NotNull
    protected final Map<String, String> map;

    /**
     * The object whose setter receives the converted value; if null, nothing is set.
     */
    @Nullable
    protected final Object element;

    @Nullable
    protected final String elementMethodName;

    protected Rule(@NotNull final Map<String, String> map, @Nullable final Object element, @Nullable final String elementMethodName)
    {
        this.map = map;
        this.element = element;
        this.elementMethodName = elementMethodName;
    }


    @Override
    public void set() throws AssignmentException
    {
        // Without an element or method name, the rule still converts and validates, but nothing is
        // assigned.
        if ((element != null) && (elementMethodName != null))
        {
            setProperty();
        }
    }


    /**
     * Called when both the element and its method name are set, to execute the setter.
     */
    protected abstract void setProperty() throws AssignmentException;


    @Override
    public final E execute() throws ValidationException, AssignmentException
    {
        // validate depends on state left by convert. A validation failure stops execution before
        // any setter runs.
        convert();
        validate();
        set();
        // The unchecked cast is correct only when E matches the runtime class.
        return ((E) this);
    }
}
