/*
 * Records the settings of one grab. These are the owning resource, the grab window, owner-events,
 * keyboard and pointer modes, an optional confine window, a replaceable cursor, event
 * registrations and an XInput2 flag. Equality and hashing use the resource, the flags, the modes,
 * the cursor and the event registrations, and leave out both windows. The owning client is found
 * through the resource's client index, not through the window, so it can differ from the window's
 * owner.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Grab implements IHasClientIndex, Serializable {
   @NotNull
   protected final XID resource;
   @NotNull
   @OmitFromEqualsAndHashCode
   protected final Window window;
   protected final boolean ownerEvents;
   @NotNull
   protected final GrabMode keyboardMode;
   @NotNull
   protected final GrabMode pointerMode;
   @Nullable
   @OmitFromEqualsAndHashCode
   protected final Window confineTo;
   /**
    * The only mutable field, and it takes part in equals and hashCode, so a grab must not have its
    * cursor replaced while it sits in a hash-based collection.
    */
   @Nullable
   private CursorResource cursor;
   @NotNull
   private final IWindowEventRegistrationsWriter eventMask;
   private final boolean isXInput2Grab;

   public Grab(@NotNull XID resource, @NotNull Window window, boolean ownerEvents, @NotNull GrabMode keyboardMode, @NotNull GrabMode pointerMode, @Nullable Window confineTo, CursorResource cursor, IWindowEventRegistrations eventMask, boolean pIsXInput2Grab) {
      this.resource = resource;
      this.window = window;
      this.ownerEvents = ownerEvents;
      this.keyboardMode = keyboardMode;
      this.pointerMode = pointerMode;
      this.confineTo = confineTo;
      // The cursor starts as null and is then assigned through setCursor. Because setCursor is
      // final, no subclass override can run while the object is still being built.
      this.cursor = null;
      // Builds a separate WindowEventRegistrations object from the caller's registrations, so the
      // grab holds its own writer object rather than the one passed in.
      this.eventMask = new WindowEventRegistrations(eventMask);
      isXInput2Grab = pIsXInput2Grab;
      setCursor(cursor);
   }

   @Nullable
   public Window getConfineTo() {
      return confineTo;
   }

   @Nullable
   public final CursorResource getCursor() {
      return cursor;
   }

   public final void setCursor(@Nullable final CursorResource pCursor) {
      cursor = pCursor;
   }

   @NotNull
   public final IWindowEventRegistrationsWriter getEventMask() {
      return eventMask;
   }

   @NotNull
   public GrabMode getKeyboardMode() {
      return keyboardMode;
   }

   @NotNull
   public GrabMode getPointerMode() {
      return pointerMode;
   }

   @NotNull
   public XID getResource() {
      return resource;
   }

   @NotNull
   public Window getWindow() {
      return window;
   }

   public boolean isOwnerEvents() {
      return ownerEvents;
   }

   public boolean isXInput2Grab() {
      return isXInput2Grab;
   }

   /**
    * Looks the client up by the resource's index. The window is used only to reach the client
    * manager, through its client, server and globals, so the window must have a client for this
    * lookup to work.
    */
   public Client getClient() {
      return window.getClient().getXserver().getGlobals().getClientManager().getClient(getClientIndex());
   }

   @Override
   public int getClientIndex() {
      return resource.getClientIndex();
   }

   private void writeObject(final ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
   }


   private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
   }

   @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null || getClass() != obj.getClass())
         return false;

      Grab that = (Grab) obj;

      if (isXInput2Grab != that.isXInput2Grab)
         return false;
      if (ownerEvents != that.ownerEvents)
         return false;
      // The modes are compared by reference, so equal modes must be the same instance.
      if (keyboardMode != that.keyboardMode)
         return false;
      if (pointerMode != that.pointerMode)
         return false;
      if (!eventMask.equals(that.eventMask))
         return false;
      if (!resource.equals(that.resource))
         return false;
      return (cursor != null ? cursor.equals(that.cursor) : that.cursor == null);

   }

   @Override
   public int hashCode() {
      int result = resource.hashCode();
      result = 31 * result + (ownerEvents ? 1 : 0);
      result = 31 * result + keyboardMode.hashCode();
      result = 31 * result + pointerMode.hashCode();
      result = 31 * result + (cursor != null ? cursor.hashCode() : 0);
      result = 31 * result + eventMask.hashCode();
      result = 31 * result + (isXInput2Grab ? 1 : 0);
      return result;
   }
}
