/*
 * Holds an immutable graphics-expose notification for one rectangle of a drawable, along with the
 * request opcodes that caused it and a count. Equality and hashing cover every field plus the base
 * event, so two notifications match only when all values agree. getRawEvent writes the stored
 * values into the wire event for a given client and sequence.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawGraphicsExposeEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

/**
 * The count is stored exactly as given; nothing in this class checks it or derives it from other
 * events.
 */
public class GraphicsExposeEvent extends XEvent {
   @NotNull
   private final XID drawableID;
   private final int x, y;
   private final int width, height;
   private final int majorOpCode;
   private final int minorOpCode;
   private final int count;

   public GraphicsExposeEvent(@NotNull XID drawable, int x, int y, int width, int height, int majorOpCode, int minorOpCode,
                              int count) {
      super(EventCode.GraphicsExpose);
      this.drawableID = drawable;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.majorOpCode = majorOpCode;
      this.minorOpCode = minorOpCode;
      this.count = count;
   }

   /**
    * The class check comes before the cast, so a subclass instance never equals a plain
    * GraphicsExposeEvent. The base fields are compared before the local ones.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      GraphicsExposeEvent that = (GraphicsExposeEvent) o;

      if (count != that.count) return false;
      if (height != that.height) return false;
      if (majorOpCode != that.majorOpCode) return false;
      if (minorOpCode != that.minorOpCode) return false;
      if (width != that.width) return false;
      if (x != that.x) return false;
      if (y != that.y) return false;
      if (!drawableID.equals(that.drawableID)) return false;

      return true;
   }

   /**
    * Every field compared in equals is mixed in here with the usual factor of 31, so equal events
    * always give equal hashes.
    */
   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + drawableID.hashCode();
      result = 31 * result + x;
      result = 31 * result + y;
      result = 31 * result + width;
      result = 31 * result + height;
      result = 31 * result + majorOpCode;
      result = 31 * result + minorOpCode;
      result = 31 * result + count;
      return result;
   }

   @NotNull
   @Override
   public IRawEvent getRawEvent(int clientIndex, long sequence) {
      // Only the numeric value of the drawable ID goes on the wire.
      RawDRAWABLE d=new RawDRAWABLE(drawableID.value());
      // The arguments are passed as minor opcode, count, then major opcode. This differs from the
      // order of this class's constructor, so any edit must follow the raw class's parameter
      // order.
      return new RawGraphicsExposeEvent(clientIndex, isSendEvent(), sequence, d, x, y, width, height,
                                        minorOpCode, count, majorOpCode);
   }
}
