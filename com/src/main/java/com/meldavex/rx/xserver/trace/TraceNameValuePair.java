/*
 * Immutable holder for one named trace value tagged with a TraceNameValueType. The two-argument
 * constructor delegates to the three-argument one and sets the type to String.
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

public class TraceNameValuePair
{
    private final TraceNameValueType type;
    private final String name;
    private final String value;

    public TraceNameValuePair(String name, String value)
    {
        this(TraceNameValueType.String, name, value);
    }

    public TraceNameValuePair(TraceNameValueType type, String name, String value)
    {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public TraceNameValueType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Renders as "name = value" and leaves out the type; a null name or value prints as "null".
     */
    @NotNull public String toString()
    {
        return (getName() + " = " + getValue());
    }
}
