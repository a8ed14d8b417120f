/*
 * Stores a memory size in one fixed unit given as a power of two, where 10 is kilobytes, 20
 * megabytes and 30 gigabytes. Parsing accepts an optional k, m or g letter and shifts the number
 * into the stored unit. Formatting writes the stored number followed by the letter for that unit.
 */
package com.meldavex.rx.javatuner.environment.jvmarg;

import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.NotNull;

/**
 * Memory JVM argument with integer value.
 */
public class MemoryJVMArgument
        extends IntegerJVMArgument
{
    /**
     * Exponents of two for each unit: a kilobyte is 2^10 bytes, and each larger unit adds 10.
     */
    public static final int KILOBYTES_P2 = 10;
    public static final int MEGABYTES_P2 = KILOBYTES_P2 + 10;
    public static final int GIGABYTES_P2 = MEGABYTES_P2 + 10;
    public static final int TERABYTES_P2 = GIGABYTES_P2 + 10;

    public static final Property<MemoryJVMArgument, Integer> POWER_OF_2 = Property.get ( MemoryJVMArgument.class, Integer.class, "powerOf2" );

    /**
     * Unit of the stored value, so getValue counts blocks of 2^powerOf2 bytes.
     */
    private final int powerOf2;
    
    public MemoryJVMArgument ( @NotNull final String prefix, final int powerOf2 )
    {
        super ( prefix );
        this.powerOf2 = powerOf2;
    }

    public final int getPowerOf2()
    {
        return powerOf2;
    }

    @Override
    protected int parseInteger ( final String temp )
    {
        int specifiedPowerOf2 = 0;
        final int parsedValue;
        // A single character is read as a plain number, so a unit letter needs at least one digit
        // before it.
        if ( temp.length () > 1 )
        {
            final char unit = temp.charAt ( temp.length () - 1 );
            if ( !Character.isDigit ( unit ) )
            {
                specifiedPowerOf2 = parsePowerOf2 ( unit );
                parsedValue = super.parseInteger ( temp.substring ( 0, temp.length () - 1 ) );
            }
            else
            {
                parsedValue = super.parseInteger ( temp );
            }
        }
        else
        {
            parsedValue = super.parseInteger ( temp );
        }

        // A positive difference shifts right (divides) and a negative one shifts left
        // (multiplies). With powerOf2 20: "2g" gives 20-30=-10 and 2<<10=2048; "1024k" gives 10
        // and 1024>>>10=1; plain "1048576" counts as bytes, giving 1048576>>>20=1. Right shifts
        // drop remainders, so "1500k" also becomes 1.
        final int pOf2 = powerOf2 - specifiedPowerOf2;
        return pOf2 > 0 ? parsedValue >>> pOf2 : pOf2 < 0 ? parsedValue << - pOf2 : parsedValue;
    }

    private int parsePowerOf2 ( final char unit )
    {
        final int specifiedPowerOf2;
        switch ( unit )
        {
            case 'k':
            case 'K':
            {
                specifiedPowerOf2 = KILOBYTES_P2;
                break;
            }
            case 'm':
            case 'M':
            {
                specifiedPowerOf2 = MEGABYTES_P2;
                break;
            }
            case 'g':
            case 'G':
            {
                specifiedPowerOf2 = GIGABYTES_P2;
                break;
            }
            default:
            {
                throw new IllegalArgumentException ( "Unknown power of two multiplier: '" + unit + "'" );
            }
        }
        return specifiedPowerOf2;
    }

    /**
     * Letter matching the stored unit; an exponent other than the three handled here gets no
     * letter.
     */
    private String getPowerOf2Char ()
    {
        final String result;
        switch ( powerOf2 )
        {
            case KILOBYTES_P2:
            {
                result = "k";
                break;
            }
            case MEGABYTES_P2:
            {
                result = "m";
                break;
            }
            case GIGABYTES_P2:
            {
                result = "g";
                break;
            }
            default:
            {
                result = "";
                break;
            }
        }
        return result;
    }

    @NotNull
    @Override
    public String getArgument ()
    {
        // E.g. prefix "-Xmx", powerOf2 20 and value 512 give "-Xmx512m"; a null value leaves the
        // parent's empty string with no letter appended.
        final StringBuilder builder = new StringBuilder ( super.getArgument () );
        if ( getValue () != null )
        {
            builder.append ( getPowerOf2Char () );
        }
        return builder.toString ();
    }
}
