/*
 * Joins a resource, its event registrations and its owning client as one listening entry. The
 * stored registrations can be changed through getMask(). The two-argument getMask instead returns
 * a fresh per-device view holding the core part plus, for device ids of 2 or more, that device's
 * XInput2 part. Equality and hashing use only the resource and the registrations and leave out the
 * client.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceManager;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrations;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class InputClient implements IHasXID, IHasClientIndex, Serializable {
   @NotNull
   private final Resource resource;
   @NotNull
   private final IWindowEventRegistrationsWriter mask;
   @OmitFromEqualsAndHashCode
   private final Client client;

   public InputClient(@NotNull Resource pResource, @NotNull IWindowEventRegistrations pMask, Client client) {
      resource = pResource;
      // Builds a separate registrations object from the one passed in, so the entry holds its own
      // writer object rather than the caller's.
      mask = new WindowEventRegistrations(pMask);
      this.client = client;
   }

   @Override
   public XID getXID() {
      return resource.getXID();
   }

   @NotNull
   public Resource getResource() {
      return resource;
   }

   @NotNull
   public IWindowEventRegistrationsWriter getMask() {
      return mask;
   }

   @NotNull
   public IWindowEventRegistrations getMask(int deviceID, boolean isMasterDevice) {
      final IWindowEventRegistrationsWriter w = new WindowEventRegistrations();
      w.update(mask.getCore());
      // For example, device id 5 gets core plus its XInput2 registrations for the given master
      // flag, while id 0 or 1 gets core only.
      if (deviceID >= 2)
         w.xi2Update(deviceID, mask.getXI2(deviceID, isMasterDevice));
      return w;

   }

   public Client getClient() {
      return client;
   }

   @Override
   public int getClientIndex() {
      return resource.getClientIndex();
   }

   public ResourceManager getResourceManager() {
      // Goes through the client, so an entry built with a null client cannot supply a resource
      // manager.
      return client.getResourceManager();
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      out.defaultWriteObject();
   }


   private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();
   }

   @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null || getClass() != obj.getClass())
         return false;

      InputClient that = (InputClient) obj;

      if (!mask.equals(that.mask))
         return false;
      return resource.equals(that.resource);

   }

   @Override
   public int hashCode() {
      int result = resource.hashCode();
      result = 31 * result + mask.hashCode();
      return result;
   }
}
