package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.util.SystemProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses the region implementation for the whole process once, when the class loads, from the
 * RegionType setting.
 */
public class RegionFactory
{
	private static @NotNull IRegionFactory delegateFactory;

    private RegionFactory() {}

    static
    {
        //this is a tweakable control.  Default is to use a Rect region.  Can also be set to "bitset" for a BitSet region.
        final String regionType = SystemProperties.RegionType.get();

        // Any value other than "bitset" (ignoring case) selects rectangle regions.
        if (regionType.equalsIgnoreCase("bitset"))
        {
            delegateFactory = new BitSetRegionFactory();
        }
        else
        {
            delegateFactory = new RectRegionFactory();
        }
    }

    public static @NotNull IRegionFactory getInstance()
    {
        return(delegateFactory);
    }


}
