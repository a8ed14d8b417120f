/*
 * A Counter that carries a name and a resolution and reports itself as a system counter. Its
 * equals and hashCode extend the base Counter's with both fields.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemCounter extends Counter
{
    @NotNull
    private final String name;
    /**
     * Stored and returned as given; nothing in this class interprets it.
     */
    private final long resolution;

    public SystemCounter(CounterID xid, long initialValue, @NotNull String name, long resolution)
    {
        super(xid, initialValue);
        this.name = name;
        this.resolution = resolution;
    }

    @NotNull
    public String getName()
    {
        return name;
    }

    public long getResolution()
    {
        return resolution;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base Counter fields must match first, so two system counters with equal names but
        // different base state are not equal.
        if (!super.equals(o)) return false;

        SystemCounter that = (SystemCounter)o;

        return resolution == that.resolution && name.equals(that.name);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (int)(resolution ^ (resolution >>> 32));
        return result;
    }

    @Override
    public boolean isSystemCounter()
    {
        return true;
    }
}
