/*
 * Models a JVM switch whose value is a single + or - between a fixed prefix and suffix. When the
 * suffix is empty, the value is instead whether the bare prefix is present at all. parseArgument
 * maps text to a nullable Boolean and getArgument rebuilds the text. setValue publishes a VALUE
 * change, and the constructor's listener turns that into a matching TriStateBoolean change. The
 * two states stay in step only through setValue, since triStateBoolean has no setter of its own.
 */
package com.meldavex.rx.javatuner.environment.jvmarg;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.javatuner.model.TriStateBoolean;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.TuningLoadError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Jvm arg with value marked simply by suffix (+/-).
 */
public class BooleanJVMArgument
        extends JVMArgument<Boolean>
{
    public static final Property<BooleanJVMArgument, String> SUFFIX = Property.get( BooleanJVMArgument.class, String.class, "suffix" );
    public static final Property<BooleanJVMArgument, Boolean> VALUE = Property.get( BooleanJVMArgument.class, Boolean.class, "value" );
    public static final Property<BooleanJVMArgument, TriStateBoolean> TRI_STATE_BOOLEAN =
            Property.get( BooleanJVMArgument.class, TriStateBoolean.class, "triStateBoolean" );

    /**
     * Never null, because the constructor maps a null suffix to the empty string; an empty suffix
     * switches parsing and formatting into present-or-absent mode.
     */
    @NotNull
    private final String suffix;
    /**
     * Null means the switch is not given at all.
     */
    @Nullable
    private Boolean value;
    /**
     * Derived from value: Default for null, Enabled for true and Disabled for false.
     */
    @NotNull
    private TriStateBoolean triStateBoolean;

    public BooleanJVMArgument ( @NotNull final String prefix )
    {
        this ( prefix, null );
    }

    public BooleanJVMArgument ( @NotNull final String prefix, @Nullable final String suffix )
    {
        super ( prefix );

        this.suffix = suffix == null ? "" : suffix;
        this.value = null;
        this.triStateBoolean = TriStateBoolean.Default;

        // Registered here so that every VALUE change, including one made through parse, fires a
        // TRI_STATE_BOOLEAN event carrying the old and new derived state.
        addPropertyChangeListener ( VALUE.getName (), new PropertyChangeListener ()
        {
            @Override
            public void propertyChange ( final PropertyChangeEvent evt )
            {
                final TriStateBoolean temp = triStateBoolean;
                triStateBoolean = value == null ? TriStateBoolean.Default : value ? TriStateBoolean.Enabled : TriStateBoolean.Disabled;
                firePropertyChange ( TRI_STATE_BOOLEAN, temp, triStateBoolean );
            }
        } );
    }

    @NotNull
    public final String getSuffix() {
        return suffix;
    }

    @Nullable
    public final Boolean isValue ()
    {
        return getValue ();
    }

    @Override
    @Nullable
    public final Boolean getValue()
    {
        return value;
    }

    @NotNull
    public final TriStateBoolean getTriStateBoolean()
    {
        return triStateBoolean;
    }

    @Override
    protected Boolean parseArgument ( final String argument ) throws RXException
    {
        try
        {
            final Boolean parsedValue;
            // An absent argument clears the value rather than failing.
            if ( argument == null || argument.isEmpty () )
            {
                parsedValue = null;
            }
            else
            {
                if ( !argument.startsWith ( prefix ) )
                {
                    throw new IllegalArgumentException ( "Parameter does not match argument prefix: " + prefix );
                }
                else
                {
                    // Without a suffix the argument must equal the prefix exactly, e.g. prefix
                    // "-server" accepts only "-server" and yields true; this mode cannot parse
                    // false.
                    if ( suffix.isEmpty () )
                    {
                        if ( argument.length () != prefix.length () )
                        {
                            throw new IllegalArgumentException ( "Value not expected after argument prefix: " +
                                                                 argument.substring ( prefix.length () ) );
                        }
                        parsedValue = true;
                    }
                    else
                    {
                        if ( !argument.endsWith ( suffix ) )
                        {
                            throw new IllegalArgumentException ( "Parameter does not match argument suffix: " + suffix );
                        }
                        else
                        {
                            // Takes the text between prefix and suffix, e.g. prefix "-XX:", suffix
                            // "UseG1GC" and argument "-XX:-UseG1GC" leave "-", which gives false;
                            // "-XX:UseG1GC" leaves "" and is rejected.
                            final String temp = argument.substring ( prefix.length (), argument.length () - suffix.length () );
                            switch ( temp )
                            {
                                case "+":
                                {
                                    parsedValue = true;
                                    break;
                                }
                                case "-":
                                {
                                    parsedValue = false;
                                    break;
                                }
                                default:
                                    throw new IllegalArgumentException ( "Value not [+|-]: " + temp );
                            }
                        }
                    }
                }
            }
            return parsedValue;
        }
        catch ( final IllegalArgumentException e )
        {
            // Every validation failure surfaces as one RXException carrying a TuningLoadError,
            // with the specific message kept in the cause.
            throw new RXException ( new TuningLoadError (), e );
        }
    }

    @NotNull
    @Override
    public String getArgument ()
    {
        final StringBuilder builder = new StringBuilder ();
        // A null value produces an empty string; in no-suffix mode false does too, because the
        // switch is simply omitted.
        if ( getValue() != null )
        {
            if ( !suffix.isEmpty () )
            {
                builder.append ( getPrefix () ).append ( getValue () ? "+" : "-" ).append ( suffix );
            }
            else if ( getValue() )
            {
                builder.append ( getPrefix () );
            }
        }
        return builder.toString ();
    }

    @Override
    public final void setValue ( @Nullable final Boolean value )
    {
        // Fires only on a real change, so setting the same value again does not re-trigger the
        // tri-state listener.
        if ( !equals ( this.value, value ) )
        {
            final Boolean temp = this.value;
            this.value = value;
            firePropertyChange ( VALUE, temp, this.value );
        }
    }
}
