/*
 * Keeps the proxy host and port choices in step with a list of proxy servers. The host and port
 * combos read and write the caller's host and port values, and they are editable only while both
 * editable and useRwebProxy hold. Any change to the server list, the host or the port re-runs
 * update, which rebuilds the host choices, the port choices for the selected host and a cipher
 * suite text. The ProxyHost wrapper clears the port when a host is picked through the combo.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xmanager.model.rweb.RWebProxyPort;
import com.meldavex.rx.xmanager.model.rweb.RWebProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RWebProxyListPresentation {
   private final Value<List<RWebProxyServer>> proxyServerList;
   /**
    * Hosts offered in the host combo; this list is cleared and refilled on every update.
    */
   private final MutableArrayList<String> proxyHostList = new MutableArrayList<String>();
   /**
    * Ports offered for the selected host only; this list is also cleared and refilled on every
    * update.
    */
   private final MutableArrayList<Integer> proxyPortList = new MutableArrayList<Integer>();
   private final ComboComponent<String> proxyHost;
   private final ComboComponent<Integer> proxyPort;
   private final TextField portCipherSuite;
   /**
    * Text behind the cipher suite field. It is reset to empty on every update and filled only when
    * the chosen port is found among the listed ports.
    */
   private final ValueHolder<String> portCipherSuiteValue = ValueHolder.create(String.class);
   /**
    * One listener is shared by the server list, the host and the port, so a change to any of them
    * runs the same full rebuild.
    */
   private final PropertyChangeListener updateListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
         update();
      }
   };

   RWebProxyListPresentation(Value<List<RWebProxyServer>> proxyServerList, Value<Boolean> useRwebProxy, MutableValue<String> proxyHostValue, MutableValue<Integer> proxyPortValue, Value<Boolean> editable) {

      this.proxyServerList = proxyServerList;
      // The combo is bound through ProxyHost rather than to proxyHostValue directly, so a host
      // chosen in the combo also resets the port.
      proxyHost = ComboComponent.create(new ProxyHost(proxyHostValue, proxyPortValue), proxyHostList, Expression.and(editable, useRwebProxy));
      proxyPort = ComboComponent.create(proxyPortValue, proxyPortList, Expression.and(editable, useRwebProxy));
      portCipherSuite = TextField.create(portCipherSuiteValue, useRwebProxy, Expression.FALSE);
      WeakPropertyChangeListener.add(proxyServerList, updateListener);
      WeakPropertyChangeListener.add(proxyHostValue, updateListener);
      WeakPropertyChangeListener.add(proxyPortValue, updateListener);
      // Initial fill, so the lists match the current values before any change event arrives.
      update();
   }

   public ComboComponent<String> getProxyHost() {
      return proxyHost;
   }

   public ComboComponent<Integer> getProxyPort() {
      return proxyPort;
   }

   public TextField getPortCipherSuite() {
      return portCipherSuite;
   }

   /**
    * Clears all outputs first, so every early return leaves empty lists and an empty cipher text.
    * Only servers that require authorization and have RXA ports are offered as hosts. For example,
    * with host A selected and port 443 chosen, A's RXA-supported ports are listed and the cipher
    * text of port 443 is shown.
    */
   private void update() {
      portCipherSuiteValue.setValue("");
      proxyPortList.clear();
      proxyHostList.clear();
      if (null == proxyServerList) return;
      List<RWebProxyServer> servers = proxyServerList.getValue();
      if (null == servers) return;

      for (RWebProxyServer server : servers) {
         if (!server.isRequiresAuthorization()) continue;
         if (!server.hasRXAPorts()) continue;
         proxyHostList.add(server.getHostName());
      }
      if (null == proxyHost.getValue()) return;

      String searchName = proxyHost.getValue();
      // A null port becomes 0 for the int comparison below. With no port chosen, no cipher text is
      // set unless a listed port is numbered 0.
      int searchPort = proxyPort.getValue() == null ? 0 : proxyPort.getValue();
      for (RWebProxyServer server : servers) {
         if (!server.getHostName().equals(searchName)) continue;
         // A matching name that was filtered out of the host list gets no ports, and the search
         // moves on to the next server.
         if (!proxyHostList.contains(searchName)) continue;

         for (RWebProxyPort port : server.getPortList()) {
            if (!port.isProtocolSupportedByRXA()) continue;
            proxyPortList.add(port.getPort());
            if (searchPort == port.getPort()) {
               portCipherSuiteValue.setValue(port.getCiphersAsString());
            }
         }
         // Stops after the first offered server with the selected name, so later servers with the
         // same name are never read.
         break;
      }
   }

   /**
    * Mutable value that forwards reads and writes to the host value and re-fires its change
    * events. Writes made through setValue are flagged, so the listener can tell them apart from
    * changes made elsewhere.
    */
   private static class ProxyHost extends AbstractValue<String> implements MutableValue<String> {
      private final MutableValue<String> host;
      private final HostChangeListener hostListener = new HostChangeListener();
      private final MutableValue<Integer> port;
      /**
       * True only while setValue runs; host changes from any other source leave the port as it is.
       */
      private boolean changeFromView;

      private ProxyHost(MutableValue<String> host, MutableValue<Integer> port) {
         this.host = host;
         this.port = port;
         WeakPropertyChangeListener.add(host, hostListener);
      }

      public String getValue() {
         return host.getValue();
      }

      public void setValue(@Nullable String value) {
         // The port reset below happens only if host notifies its listeners before its setValue
         // returns, because the flag is cleared straight afterwards.
         changeFromView = true;
         host.setValue(value);
         changeFromView = false;
      }

      private class HostChangeListener implements PropertyChangeListener {
         public void propertyChange(PropertyChangeEvent evt) {
            // Re-fires the host change as this value's own change, so the combo also sees host
            // changes made outside the view.
            fireValueChange((String)evt.getOldValue(), (String)evt.getNewValue());
            // a host picked in the view invalidates the previously chosen port
            if (changeFromView) {
               port.setValue(null);
            }
         }
      }
   }
}
