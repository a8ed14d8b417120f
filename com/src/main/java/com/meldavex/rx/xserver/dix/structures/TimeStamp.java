/*
 * Tracks server time as an unsigned 32-bit millisecond value measured from a fixed base, plus a
 * count of how often that value has wrapped. update folds in a new absolute time and increments
 * the wrap count whenever the value goes backwards. compareRelativeTo and difference order and
 * subtract stamps by wraps first, then milliseconds. clientTimeAsServerTime and
 * eventTimeAsServerTime build new stamps from 32-bit protocol times, and both keep this stamp's
 * base.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.util.Time;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeStamp implements Serializable {

  /**
   * HALFWAY is 2^31, half the 32-bit range, and clientTimeAsServerTime uses it as the threshold
   * for deciding which wrap a client time belongs to; WHOLEWAY is 2^32, the length of one wrap.
   */
  protected static final long HALFWAY = 0x80000000L;
  protected static final long WHOLEWAY = 0x100000000L;

  public static final int EARLIER = -1;
  public static final int SAMETIME = 0;
  public static final int LATER = 1;


  protected long nWraps;
  /**
   * update and the derived-stamp methods mask this value into 0..2^32-1.
   */
  protected long milliseconds;
  protected final long baseMilliseconds;

  public TimeStamp() {
    this( Time.milliTime() );
  }

  public TimeStamp(long pl) {
    this( pl, 0, 0 );
  }

  public TimeStamp( TimeStamp toCopy ) {
    this(toCopy.baseMilliseconds, toCopy.nWraps, toCopy.milliseconds);
  }

  protected TimeStamp( long pBaseMillis, long pWraps, long pMillis ) {
    baseMilliseconds = pBaseMillis;
    nWraps = pWraps;
    milliseconds = pMillis;
  }

  public int getTimestamp() {
    // Narrowing to int makes values at or above 2^31 negative, so a caller that needs the unsigned
    // value must mask it again.
    return (int)milliseconds;
  }
  public long getNWraps() {
    return nWraps;
  }

  /**
   * The base is not consulted, so stamps with different bases can compare as SAMETIME.
   */
  public int compareRelativeTo( @Nullable TimeStamp stampB ) {
    int result;
    if(stampB == null) {
      result = LATER; // X time stamps always come after NULL...
    }
    else {
      if (nWraps < stampB.nWraps) {
        result = EARLIER;
      } else if (nWraps > stampB.nWraps) {
        result = LATER;
      } else if (milliseconds < stampB.milliseconds) {
        result = EARLIER;
      } else if (milliseconds > stampB.milliseconds) {
        result = LATER;
      } else {
        result = SAMETIME;
      }
    }
    return result;
  }

  /**
   * Returns stampB minus this in milliseconds, positive when stampB is later. For example, this at
   * wraps 0 and ms 2^32-10 against stampB at wraps 1 and ms 5 gives 10 + 0 + 5 = 15.
   */
  public long difference( TimeStamp stampB ) {
    long result;
    if(nWraps == stampB.nWraps) {
      result = stampB.milliseconds - milliseconds;
    }
    else {
      if(nWraps < stampB.nWraps) {
        result = (WHOLEWAY - milliseconds) + ((stampB.nWraps-nWraps-1)*WHOLEWAY) + stampB.milliseconds;
      }
      else {
        // Mirrors the branch above with the roles swapped and the sign negated.
        result = -((WHOLEWAY-stampB.milliseconds) + ((nWraps-stampB.nWraps-1)*WHOLEWAY) + milliseconds);
      }
    }
    return result;
  }

  public void update(long pCurrentTime) {
    // For example, with base 1000 and current time 1000+2^32+7, this gives 7. If milliseconds was
    // 100, the wrap count goes up by one. Only one wrap is counted per call, so calls must come
    // less than 2^32 ms apart.
    long currentIntMillis = (pCurrentTime - baseMilliseconds) & 0x0FFFFFFFFL;
    if (currentIntMillis < milliseconds) {
      nWraps++;
    }
    milliseconds = currentIntMillis;
  }

  /**
   * Use the supplied unsigned 32 bit int as a server server time stamp value according to X spec rules
   * This is used to set, for example, the Sync Extension system counter for SERVERTIME to a client supplied value.
   *
   * @param pClientTime the client time; 0 keeps this time stamp's value
   * @return a copy of this time stamp holding the client time, with the wrap count adjusted.
   */
  @NotNull
  public TimeStamp clientTimeAsServerTime( int pClientTime ) {
    // Treats the int as an unsigned 32-bit value.
    final long clientTime = pClientTime & 0x0FFFFFFFFL;
    TimeStamp result = new TimeStamp( this ); // init w/base time
    if(clientTime != 0L) {
      result.milliseconds = clientTime;
      if(clientTime > milliseconds) {
        // A client time more than half the range ahead is taken to belong to the previous wrap;
        // the nWraps > 0 guard keeps the count from going negative. For example, at ms 100 and
        // wraps 3, a client time of 0xFFFFFF00 gives wraps 2.
        if( nWraps > 0 && (clientTime - milliseconds) > HALFWAY) {
          result.nWraps -= 1;
        }
      }
      else {
        // A client time more than half the range behind is taken to follow a wrap. For example, at
        // ms 0xF0000000, a client time of 0x10 moves to the next wrap.
        if( (milliseconds - clientTime) > HALFWAY) {
          result.nWraps += 1;
        }
      }
    }
    return result;
  }

  public TimeStamp eventTimeAsServerTime( long pCurrentWraps, int pTime ) {
    // No wrap inference is done here; the caller supplies the wrap count.
    return new TimeStamp(baseMilliseconds, pCurrentWraps, pTime & 0x0FFFFFFFFL);
  }

  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("Timestamp ");
    if(nWraps > 0) {
      builder.append("wrapped +");
      builder.append( nWraps );
    }
    builder.append( milliseconds );
    return builder.toString();
  }

  private void writeObject( ObjectOutputStream out ) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
  }

  @Override
  public boolean equals( @Nullable Object o ) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    TimeStamp that = (TimeStamp) o;

    // The base takes part in equality even though ordering ignores it.
    if (baseMilliseconds != that.baseMilliseconds)
      return false;
    if (milliseconds != that.milliseconds)
      return false;
    if (nWraps != that.nWraps)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = (int) (nWraps ^ (nWraps >>> 32));
    result = 31 * result + (int) (milliseconds ^ (milliseconds >>> 32));
    result = 31 * result + (int) (baseMilliseconds ^ (baseMilliseconds >>> 32));
    return result;
  }
}
