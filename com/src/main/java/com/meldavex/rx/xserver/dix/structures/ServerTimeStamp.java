/*
 * A time stamp whose zero point is the server's last request time, and which can publish its value
 * through a SERVERTIME system counter. registerCounter creates the counter on the first call; on
 * later calls it re-adds the held counter to the Sync extension. unregisterCounter destroys the
 * counter and drops the reference, so the next register creates a fresh one. While a counter is
 * held, each update pushes the combined value into it, with the wrap count above the 32-bit
 * millisecond field.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;
import com.meldavex.rx.xserver.extensions.sync.structures.SystemCounter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerTimeStamp extends TimeStamp {
  public ServerTimeStamp(@NotNull XServer server) {
    // Takes the one-argument TimeStamp constructor, so the stamp starts with zero wraps and zero
    // milliseconds relative to that base.
    super( server.getLastRequestTime() );
  }

  /**
   * Only 31 bits of the wrap count are kept, so shifting left by 32 cannot reach the sign bit of
   * the long.
   */
  private static final long CARD31_MASK = Mask.nBits( 31 );

  @Nullable private SystemCounter counter = null;

  @Override
  public boolean equals( @Nullable Object o ) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals( o ))
      return false;

    ServerTimeStamp that = (ServerTimeStamp) o;

    // The counter takes part in equality, so two stamps with equal times differ when only one
    // holds a counter.
    if (counter != null ? !counter.equals( that.counter ) : that.counter != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (counter != null ? counter.hashCode() : 0);
    return result;
  }

  /**
   * Register this instance's capability of manifesting as an X11 counter.
   * Creates the SERVERTIME system counter on first use, otherwise re-adds the existing counter to the Sync Extension.
   */
  public void registerCounter( XServer server ) {
    if(counter == null) {
      counter = server.createSystemCounter( getCARD63Value(), "SERVERTIME", 1L );
    }
    else {
      // The counter is re-added only when the Sync extension is present; otherwise the call does
      // nothing.
      SyncExtension extension = server.getExtensionManager().getSyncExtension();
      if(extension != null) {
        extension.addSystemCounter( counter );
      }
    }
  }

  public void unregisterCounter( XServer server ) {
    if(counter != null) {
      server.destroySystemCounter(counter);
      counter = null;
    }

  }

  @Override
  public void update( long pCurrentTime ) {
    super.update( pCurrentTime );

    if(counter != null) {
      counter.setValue( getCARD63Value() );
    }
  }

  private long getCARD63Value() {
    // For example, 2 wraps and timestamp 16 give (2 << 32) | 16 = 8589934608.
    final long hiWord = (CARD31_MASK & getNWraps())<<32;
    // The int from getTimestamp is masked back to unsigned, since milliseconds at or above 2^31
    // come back negative.
    final long loWord = 0xFFFFFFFFL & ((long)getTimestamp());
    final long value = hiWord | loWord;
    return value;
  }

}
