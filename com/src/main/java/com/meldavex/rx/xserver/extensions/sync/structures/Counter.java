package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds server-internal data corresponding to a Counter.
 * Clients do not directly manipulate counters, they are accessed through referencing counter resources via their IDs.
 * Counters are generally shared amongst many triggers owned by different clients.
 * No validation logic is performed here (such as what clients are allowed to modify a given counter)
 * Some overflow/underflow logic is performed here
 */
@SuppressWarnings("SpellCheckingInspection")

public class Counter implements IResourceObject, IHasXID, Serializable

   {
   @NotNull
   private static final String ADD_OP = "Adding ";
   @NotNull
   private static final String SUBTRACT_OP = "Subtracting ";
   @NotNull
   private final CounterID xid;
   /**
    * Signed 64-bit. Every arithmetic change goes through addValues or subtractValues so that
    * wraparound is reported.
    */
   private long value;
   @NotNull
   private final List<SyncTrigger> triggers;
   private boolean destroyed;

   /**
    * Construct a new counter with the given ID and value.
    */
   public Counter(@NotNull CounterID pXID, long pValue)
      {
      xid = pXID;
      value = pValue;
      triggers = new ArrayList<>();
      destroyed = false;
      }

   public final long getValue()
      {return value;}

   /**
    * <pre>
    * Set the value of this counter.
    *
    * All triggers registered with the given counter will be notified of changes.
    * </pre>
    */
   public final void setValue(long value)
      {
      long oldValue = this.value;
      this.value = value;

      // Every trigger is told the old and new values, even when they are equal.
      for (SyncTrigger trigger : triggers)
         trigger.onCounterChanged(oldValue,this.value);
      }


   public boolean isDestroyed()
      {return destroyed;}

   @Override
   public boolean equals(@Nullable Object o)
      {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Counter counter = (Counter)o;

      if (destroyed != counter.destroyed) return false;
      // Value and trigger list take part in equality, so the hash changes whenever either changes.
      if (value != counter.value) return false;
      if (!triggers.equals(counter.triggers)) return false;
      return xid.equals(counter.xid);
      }

   @Override
   public int hashCode()
      {
      int result = xid.hashCode();
      result = 31 * result + (int)(value ^ (value >>> 32));
      result = 31 * result + triggers.hashCode();
      result = 31 * result + (destroyed ? 1 : 0);
      return result;
      }

   @Override
   public final XID getXID()
      {return xid;}

   /**
    * Add values according to X Sync specification. Overflow and underflow are detected as prescribed.
    * <pre>
    *    oldValue >= 0 and delta >= 0 but newValue < 0 -> overflow
    *    oldValue < 0 and delta < 0 but newValue >= 0 -> underflow
    * </pre>
    *
    * @param oldValue old (current) value of counter
    * @param delta    value to be added
    * @return the new value of the counter
    * @throws ErrorException on overflow
    */
   public static long addValues(long oldValue, long delta) throws ErrorException
      {
      // Java long addition wraps silently; the wrap is detected afterwards from the signs.
      long value = oldValue + delta;
      //noinspection UnnecessaryLocalVariable
      long delta1 = delta;

      // The flag is true when delta is negative. For example, Long.MAX_VALUE + 1 wraps to
      // Long.MIN_VALUE: both operands are non-negative and the result is negative, so it throws.
      return valueUnlessOverflowed(value,oldValue,delta1,delta1<0,ADD_OP);
      }

   /**
    * Subtract the given delta from an old value.
    *
    * @param oldValue old value
    * @param delta    value to subtract from the old value
    * @return the new value (delta subtracted)
    * @throws ErrorException on underflow
    *
    */
   public static long subtractValues(long oldValue, long delta) throws ErrorException
      {
      long value = oldValue - delta;
      //noinspection UnnecessaryLocalVariable
      long delta1 = delta;
      // Subtracting delta adds -delta, so the sign flag is delta > 0. For example, Long.MIN_VALUE
      // - 1 wraps to Long.MAX_VALUE and throws.
      return valueUnlessOverflowed(value,oldValue,delta1,delta1>0,SUBTRACT_OP);
      }

   private static long valueUnlessOverflowed(long value, long oldValue, long delta, boolean deltaSign, String op)
         throws ErrorException
      {
      boolean oldValueNeg = oldValue < 0;
      boolean newValueNeg = value < 0;
      // overflow when both operands have the same sign and the result's sign differs from it
      boolean addingNegToNonNegAndResultIsNegative = oldValueNeg==deltaSign && oldValueNeg!=newValueNeg;
      if (addingNegToNonNegAndResultIsNegative)
         throw new ErrorException(op+" ("+ oldValue+", "+ delta +") would cause a numeric overflow (Long)", ErrorCode.BadValue, 0);
      return value;
      }

   /**
    * <pre>
    * Add the given delta to this counter's value.
    * All events will be delivered to registered triggers
    * </pre>
    *
    * @throws ErrorException on under/overflow
    */
   public final void addValue(long delta) throws ErrorException
      {setValue(addValues(value,delta));}

   public void addTrigger(SyncTrigger trigger)
      {triggers.add(trigger);}

   public void removeTrigger(SyncTrigger trigger)
      {triggers.remove(trigger);}

   public void destroy()
      {
      destroyed = true;

      // Triggers are told before the list is emptied. The counter keeps its last value but is
      // marked destroyed.
      for (SyncTrigger trigger : triggers)
         trigger.onCounterDestroyed();
      triggers.clear();
      }

   /**
    * @return true for system counters which are shared and cannot be altered. False by default.
    */
   public boolean isSystemCounter()
      {return false;}
   }
