/*
 * Supplies the bundle keys under which the connection types get their display text. It passes a
 * type-to-key map and the XManager bundle to EnumStrings. Callers use the static instance, because
 * the constructor is private.
 */
package com.meldavex.rx.xmanager.view.client;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Maps each ConnectionType to a key in the XManager resource bundle. The shared instance is built
 * once, when the class is loaded.
 */
public class ConnectionTypeStrings extends EnumStrings<ConnectionType> {
   /**
    * The only instance; the private constructor prevents any other.
    */
   public static final ConnectionTypeStrings strings = new ConnectionTypeStrings();

   /**
    * Builds a new map on each call, and it is called only from the constructor. Six types are
    * mapped. A ConnectionType missing from the map has no key here.
    */
   private static synchronized Map<ConnectionType, String> createKeys() {
      Map<ConnectionType, String> keys = new HashMap<ConnectionType, String>();
      keys.put(ConnectionType.TELNET, "XClientsP_LIST_ClientConnectionMethod_VALUE_Telnet");
      keys.put(ConnectionType.REXEC, "XClientsP_LIST_ClientConnectionMethod_VALUE_Rexec");
      keys.put(ConnectionType.RLOGIN, "XClientsP_LIST_ClientConnectionMethod_VALUE_Rlogin");
      keys.put(ConnectionType.RSH, "XClientsP_LIST_ClientConnectionMethod_VALUE_Rsh");
      keys.put(ConnectionType.SSH, "XClientsP_LIST_ClientConnectionMethod_VALUE_SecureShell");
      keys.put(ConnectionType.LOCAL_EXEC, "XClientsP_LIST_ClientConnectionMethod_VALUE_LocalExec");
      return keys;
   }

   /**
    * Private, so the static field above is the single instance.
    */
   private ConnectionTypeStrings() {
      super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"),
            createKeys());
   }

}
