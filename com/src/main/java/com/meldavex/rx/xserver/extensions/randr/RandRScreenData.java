/*
 * Holds the RandR view of one X screen as parallel arrays of CRTC, output and mode IDs with output
 * and mode names, so that request handlers can map an ID back to its screen and array index. The
 * CRTC, output and mode arrays share one index space: slot i of each describes the same CRTC, its
 * output and its mode. Equality and hashing cover the screen number and the five arrays element by
 * element, while the screen object itself is ignored. Names are encoded to bytes with the charset
 * that the RandR reply code uses.
 */
package com.meldavex.rx.xserver.extensions.randr;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRandRReply;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings( "ArrayEquality" )
public class RandRScreenData implements Serializable
{
    public final int screenNumber;

    /**
     * Excluded from equals and hashCode, so two instances with the same number and equal arrays
     * compare equal even if they reference different screen objects.
     */
    @NotNull
    @OmitFromEqualsAndHashCode
    public final IScreen screen;

    // The following arrays should all be the same length
    @NotNull public final XID[] crtcIDs;

    /**
     * Parallel to outputNames: outputNames[i] is the name of the output whose ID is outputIDs[i].
     */
    @NotNull public final XID[] outputIDs;
    @NotNull public final String[] outputNames;

    /**
     * Parallel to modeNames in the same way as the output arrays.
     */
    @NotNull public final XID[] modeIDs;
    @NotNull public final String[] modeNames;

    @Override
    public boolean equals( final Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        final RandRScreenData that = (RandRScreenData) o;
        return
            this.screenNumber == that.screenNumber &&
                Arrays.equals( this.crtcIDs, that.crtcIDs ) &&
                Arrays.equals( this.outputIDs, that.outputIDs ) &&
                Arrays.equals( this.outputNames, that.outputNames ) &&
                Arrays.equals( this.modeIDs, that.modeIDs ) &&
                Arrays.equals( this.modeNames, that.modeNames );
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals and also leaves out screen, which keeps equal instances
        // hashing alike.
        int result = Objects.hash( screenNumber );
        result = 31 * result + Arrays.hashCode( crtcIDs );
        result = 31 * result + Arrays.hashCode( outputIDs );
        result = 31 * result + Arrays.hashCode( outputNames );
        result = 31 * result + Arrays.hashCode( modeIDs );
        result = 31 * result + Arrays.hashCode( modeNames );
        return result;
    }

    /**
     * Stores the array references as given, so later changes the caller makes to those arrays show
     * up here.
     */
    public RandRScreenData(
        final int screenNumber,
        @NotNull final IScreen screen,
        @NotNull final XID[] crtcIDs,
        @NotNull final XID[] outputIDs,
        @NotNull final String[] outputNames,
        @NotNull final XID[] modeIDs,
        @NotNull final String[] modeNames )
    {
        this.screenNumber = screenNumber;
        this.screen = screen;
        this.crtcIDs = crtcIDs;
        this.outputIDs = outputIDs;
        this.outputNames = outputNames;
        this.modeIDs = modeIDs;
        this.modeNames = modeNames;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if index is outside modeNames.
     */
    public byte[] getEncodedModeName( final int index )
    {
        return modeNames[index].getBytes( RawRandRReply.RANDR_NAME_CHARSET );
    }

    public byte[] getEncodedModeNames()
    {
        // Joins the names with no separator or length prefix, so {"A", "BC"} encodes as "ABC" and
        // a reader must already know each name's length; an empty modeNames gives an empty byte
        // array.
        String names = "";
        for( final String modeName : modeNames )
        {
            names += modeName;
        }

        return names.getBytes( RawRandRReply.RANDR_NAME_CHARSET );
    }

    public byte[] getEncodedOutputName( final int index )
    {
        return outputNames[index].getBytes( RawRandRReply.RANDR_NAME_CHARSET );
    }
}
