package com.meldavex.rx.xserver.dix.region;

/** the results of calling RegionContainsRect */
public enum IntersectionResult
{
    /**
     * Each value tells how a tested box relates to the whole region.
     */
    OUTSIDE,        /* rectangle and region do not overlap */
    INSIDE,        /* rectangle is entirely in the region */
    PART            /* rectangle is partially in the region */
}
