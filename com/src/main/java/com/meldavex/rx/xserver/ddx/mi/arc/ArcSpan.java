/*
 * One stored row of an arc, given as four integers compared by value; equals and hashCode both use
 * all four fields, so equal spans hash alike. drawQuadrant reads the fields directly, passing them
 * unchanged or rebuilding the row as (lx, -lx, 0, lx + lw).
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

public class ArcSpan
{
    // fields with the same names as the structure members.

    protected int lx;
    protected int lw, rx, rw;

    public ArcSpan()
    {
    }

    /**
     * Sets all four fields; the no-argument constructor leaves them at zero.
     */
    public ArcSpan( int lx, int lw, int rx, int rw )
    {
        this.lx = lx;
        this.lw = lw;
        this.rx = rx;
        this.rw = rw;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        ArcSpan arcSpan = ( ArcSpan ) o;

        if ( lw != arcSpan.lw )
        {
            return false;
        }
        if ( lx != arcSpan.lx )
        {
            return false;
        }
        if ( rw != arcSpan.rw )
        {
            return false;
        }
        if ( rx != arcSpan.rx )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = lx;
        result = 31 * result + lw;
        result = 31 * result + rx;
        result = 31 * result + rw;
        return result;
    }
}
