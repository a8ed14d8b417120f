/*
 * Accumulates a region by repeated unions into one RegionWriter obtained from RegionFactory. While
 * doing so, it records whether any appended region or box touched what had already been collected.
 * Callers append regions or boxes and ask validateRegion for that overlap flag. They then take
 * either a snapshot with getResult, or the result plus a reset with getFinalResult. Every public
 * method is synchronized on the appender, so the writer and the flag always change together.
 */
package com.meldavex.rx.xserver.dix.region.bitset;

import com.meldavex.rx.xserver.dix.region.IntersectionResult;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitSetRegionAppender implements RegionAppender
{
  @NotNull private final RegionWriter region;
  /**
   * Set once an appended piece is found not OUTSIDE the accumulated region, and cleared only by
   * getFinalResult.
   */
  private       boolean               overlapped;

  public BitSetRegionAppender()
  {
    this.region = RegionFactory.getInstance().createRegionWriter();
    overlapped = false;
  }

  public BitSetRegionAppender(Region region)
  {
    this.region = RegionFactory.getInstance().createRegionWriter(region);
    overlapped = false;
  }

  @Override
  public synchronized Object clone() throws CloneNotSupportedException
  {
    BitSetRegionAppender copy = new BitSetRegionAppender(region);
    copy.overlapped = overlapped;
    return copy;
  }

  @Override
  @NotNull
  public synchronized RegionAppender append(Region rgn)
  {
    // The test runs before the union, so it compares the new piece with earlier content only; once
    // the flag is set, the check is skipped entirely.
    if (!overlapped && RegionUtil.regionAInB(rgn,region)!= IntersectionResult.OUTSIDE)
    {
      overlapped=true;
    }
    region.union(rgn);
    return this;
  }

  @Override
  public synchronized RegionAppender append(Box box)
  {
    // Same rule as for regions, using the writer's own rectIn test on the box before it is merged
    // in.
    if (!overlapped && region.rectIn(box)!= IntersectionResult.OUTSIDE)
    {
      overlapped=true;
    }
    region.union(new BitSetRegion(box));
    return this;
  }

  @Override
  @NotNull
  public synchronized RegionWriter getFinalResult()
  {
    // The result is built before reset, so it is taken from the filled writer; reversing the two
    // steps would hand back the emptied state.
    RegionWriter result = (RegionWriter) getResult();
    region.reset();
    overlapped=false;
    return result;
  }

  @Override
  public synchronized Region getResult()
  {
    return RegionFactory.getInstance().createRegionWriter(region);
  }

  @Override
  public synchronized Boolean validateRegion()
  {
    return overlapped;
  }

  @Override
  public synchronized boolean equals(@Nullable Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    BitSetRegionAppender that = (BitSetRegionAppender) o;

    // Two appenders are equal only when both the accumulated region and the overlap flag match,
    // which hashCode mirrors.
    return overlapped == that.overlapped && this.region.equals(that.region);
  }

  @Override
  public synchronized int hashCode()
  {
    int result = region.hashCode();
    result = 31 * result + (overlapped ? 1 : 0);
    return result;
  }
}
