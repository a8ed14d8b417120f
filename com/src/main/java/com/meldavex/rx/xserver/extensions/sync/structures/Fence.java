/*
 * Holds a sync fence as a triggered flag together with the screen number it was created with.
 * setTrigger sets the flag, reset clears it and getTriggered reads it. Nothing here notifies other
 * objects when the flag changes.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

/**
 * State machine is simple here. There is no triggering or events, it's just a flag.
 */
public class Fence implements IResourceObject, IHasXID
   {
   @NotNull
   private final FenceID xid;
   private boolean isTriggered;
   /**
    * Fixed at construction and included in equals and hashCode, but not otherwise read in this
    * class.
    */
   private final int screen;

   public Fence(@NotNull FenceID xid, int screen, boolean triggered)
      {
      this.xid = xid;
      this.screen = screen;
      isTriggered = triggered;
      }

   public final void setTrigger(boolean triggered)
      {
      isTriggered = triggered;
      }


   @Override
   public XID getXID()
      {return xid;}

   @Override
   public boolean equals(Object o)
      {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Fence that = (Fence)o;

      if (screen != that.screen) return false;
      if (isTriggered != that.isTriggered) return false;
      return xid.equals(that.xid);

      }

   @Override
   public int hashCode()
      {
      int result = 31 * xid.hashCode();
      result = 31 * result + screen;
      result = 31 * result + (isTriggered ? 1 : 0);
      return result;
      }

   public boolean getTriggered()
      {return isTriggered;}

   public void reset()
      {
      isTriggered = false;
      }

   /**
    * Has no body, so destroying a fence leaves its flag and screen untouched.
    */
   public void destroy()
      {

      }

   /**
    * Also empty, so a call here does not set the triggered flag; only setTrigger does that.
    */
   public void onTriggered()
      {

      }
   }
