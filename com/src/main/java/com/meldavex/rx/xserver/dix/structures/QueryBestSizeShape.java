package com.meldavex.rx.xserver.dix.structures;

/**
 * The shape class a best-size query asks about.
 */
public enum QueryBestSizeShape
{
    Cursor,
    Tile,
    Stipple
}
