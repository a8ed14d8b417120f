package com.meldavex.ssh.client;

import java.util.Arrays;

/**
 * Contains information that is necessary to facilitate X11 forwarding.
 */
class X11ForwardInfo {

   private final int port;
   private final int screen;
   private final String authorizationName;
   /**
    * The arrays are stored as given; no copy is made here, and the getters return the same
    * instances.
    */
   private final byte[] realAuthorizationData;
   private final byte[] fakeAuthorizationData;

   /**
    * @param port                  X server port
    * @param screen                X screen
    * @param authorizationName     X authorization name
    * @param realAuthorizationData X authorization data
    * @param fakeAuthorizationData SSH daemon authorization data
    */
   public X11ForwardInfo(int port,
                         int screen,
                         String authorizationName,
                         byte[] realAuthorizationData,
                         byte[] fakeAuthorizationData) {
      this.port = port;
      this.screen = screen;
      this.authorizationName = authorizationName;
      this.realAuthorizationData = realAuthorizationData;
      this.fakeAuthorizationData = fakeAuthorizationData;
   }

   /**
    * @return X server port
    */
   public int getPort() {
      return port;
   }

   /**
    * @return X screen
    */
   public int getScreen() {
      return screen;
   }

   /**
    * @return X authorization name
    */
   public String getAuthorizationName() {
      return authorizationName;
   }

   /**
    * @return X authorization data
    */
   public byte[] getRealAuthorizationData() {
      return realAuthorizationData;
   }

   /**
    * @return SSH daemon authorization data
    */
   public byte[] getFakeAuthorizationData() {
      return fakeAuthorizationData;
   }

   /**
    * Compares all fields, with both cookies compared by content. A null authorizationName throws
    * NullPointerException here and in hashCode.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      X11ForwardInfo that = (X11ForwardInfo) o;

      if (port != that.port) {
         return false;
      }
      if (screen != that.screen) {
         return false;
      }
      if (!authorizationName.equals(that.authorizationName)) {
         return false;
      }
      if (!Arrays.equals(fakeAuthorizationData, that.fakeAuthorizationData)) {
         return false;
      }
      if (!Arrays.equals(realAuthorizationData, that.realAuthorizationData)) {
         return false;
      }

      return true;
   }

   /**
    * Uses the same fields as equals, with the arrays hashed by content, so equal objects hash
    * alike.
    */
   @Override
   public int hashCode() {
      int result = port;
      result = 31 * result + screen;
      result = 31 * result + authorizationName.hashCode();
      result = 31 * result + Arrays.hashCode(realAuthorizationData);
      result = 31 * result + Arrays.hashCode(fakeAuthorizationData);
      return result;
   }
}
