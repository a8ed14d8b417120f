/*
 * Holds one colour as three int components and converts single components between 8-bit display
 * intensities and 16-bit X protocol intensities. The static methods work either by moving a byte
 * into the high half of a 16-bit value or by keeping only that high byte. Instances never check or
 * convert their stored components. getRGB turns them into a packed 24-bit value, and equals,
 * hashCode and toString all use the same three fields.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * An RGB colour value whose RGB components may be specified as either a byte value (0-255) or a short value (0-65535), as needed.
 */

@SuppressWarnings( "ControlFlowStatementWithoutBraces" )
public final class XRGB implements Serializable {
    /**
     * The X server protocol uses RGB intensity values where each intensity (red, green and blue) may vary between 0
     * (no intensity) and 65535 (full intensity).
     */
    public static final int PROTOCOLBITS = 16;
    public static final int MAXPROTOCOLINTENSITY = /* 65535 */Mask.nBits( PROTOCOLBITS );

    private static final int HIGHBYTESHIFT = /* 8 */(PROTOCOLBITS - Byte.SIZE);
    private static final int HIGHBYTEMASK = /* 0xFF00 */(Mask.BYTE_MASK << HIGHBYTESHIFT);

    /**
     * Moves the low byte into the high byte and leaves the low byte zero, e.g. 0xAB gives 0xAB00;
     * the mask removes the sign bits that the byte cast brings in for values of 0x80 and up.
     */
    public static int exactProtocolColor(int displayColor) {
        return ((byte)displayColor << HIGHBYTESHIFT) & MAXPROTOCOLINTENSITY;
    }


    /**
     * Keeps only the high byte and then repeats it across both bytes, e.g. 0xABCD gives 0xAB and
     * then 0xABAB.
     */
    public static int scaledDisplayColor(int protocolColor) {
        return scaledProtocolColor( displayColor( protocolColor ) );
    }
    /**
     * Copies the byte into both halves so that full intensity stays full, e.g. 0xAB gives 0xABAB
     * and 0xFF gives 0xFFFF, unlike exactProtocolColor which would give 0xFF00.
     */
    public static int scaledProtocolColor(int displayColor) {
        return (displayColor | (displayColor << HIGHBYTESHIFT)) & MAXPROTOCOLINTENSITY;
    }

    /**
     * Drops the low byte of a 16-bit intensity, e.g. 0xABCD gives 0xAB; bits above 16 are masked
     * off.
     */
    public static int displayColor(int protocolColor) {
        return (protocolColor & HIGHBYTEMASK) >>> HIGHBYTESHIFT;
    }
    /**
     * These hold whatever the caller passed, whether 8-bit or 16-bit intensities; no range is
     * enforced.
     */
    private final int red, green, blue;
    public XRGB( int red, int green, int blue ) {
        this.red = red;
        this.green = green;

        this.blue = blue;
    }
    public int getBlue() {
        return blue;
    }
    public int getGreen() {
        return green;
    }

    public int getRed() {
        return red;
    }
    /**
     * Each component goes through colorComponentByte, is masked to 8 bits and packed as 0xRRGGBB,
     * with red in bits 16 to 23 and blue in bits 0 to 7; no alpha bits are set.
     */
    public int getRGB() {
        return (
              ( ( Mask.BYTE_MASK & ColormapManager.colorComponentByte( red ) ) << 16 )
            | ( ( Mask.BYTE_MASK & ColormapManager.colorComponentByte( green ) ) << 8 )
            | (   Mask.BYTE_MASK & ColormapManager.colorComponentByte( blue ) )  );
    }
    @Override
    public boolean equals( @Nullable Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( ( obj == null ) || ( getClass() != obj.getClass() ) ) {
            return false;
        }

        XRGB xrgb = (XRGB)obj;

        return ( blue == xrgb.blue ) &&
               ( green == xrgb.green ) &&
               ( red == xrgb.red );
    }
    @Override
    public int hashCode() {
        int result = red;

        result = ( 31 * result ) + green;
        result = ( 31 * result ) + blue;

        return result;
    }
    @Override
    public String toString() {
        // Each component is printed as four hex digits.
        return new StringBuilder()
                .append( XRGB.class.getSimpleName() )
                .append( " " ).append( '(' )
                .append( "R=" ).append( ProtocolDebugBuilder.hexValue( red, 4 ) )
                .append( " G=" ).append( ProtocolDebugBuilder.hexValue( green, 4 ) )
                .append( " B=" ).append( ProtocolDebugBuilder.hexValue( blue, 4 ) )
                .append( ')' )
                .toString();
    }
}
