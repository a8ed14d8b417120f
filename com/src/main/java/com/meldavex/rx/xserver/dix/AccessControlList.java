/*
 * Keeps a list of IHost entries without duplicates and answers whether a given host matches any of
 * them. setHosts rebuilds the list from one string of host names, resolves each name to all of its
 * addresses, and turns each IPv4 or IPv6 address into an IHost through RawHOST and
 * HostEditorFactory. isInvalidHost rebuilds an InetAddress from the host's raw bytes and asks each
 * entry to match the host's family and that address.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.structures.hostaccess.IHost;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.hostaccess.HostEditorFactory;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccessControlList {
  private static final Logger logger = LogManager.getLogger();
  @NotNull
  private final List<IHost> hosts = new ArrayList<IHost>();

  public void addHost(final IHost host) {
    // Duplicates are found with List.contains, which uses IHost equals, so adding an equal host
    // twice keeps one entry.
    if (!hosts.contains(host)) {
      hosts.add(host);
    }
  }

  public void removeHost(final IHost host) {
    hosts.remove(host);
  }

  @NotNull
  public List<IHost> getHosts() {
    // Returns the backing list itself, so changes made through it change this list.
    return hosts;
  }

  /**
   * @return true if the provided host is not in the list of approved hosts
   */
  public boolean isInvalidHost(@NotNull final IHost host) {
    InetAddress hostAddress;
    try {
      // getByAddress throws UnknownHostException when the byte array length is neither 4 nor 16;
      // such a host counts as invalid.
      hostAddress = InetAddress.getByAddress(host.getAddressBytes());
    } catch (UnknownHostException e) {
      return true;
    }
    for (IHost entry : hosts) {
      if (entry.isMatching(host.getFamily(), hostAddress)) {
        return false;
      }
    }
    // Reached when no entry matches, which includes an empty list, so every host is invalid then.
    return true;
  }

  public boolean equals(@Nullable final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    AccessControlList that = (AccessControlList)obj;
    return hosts.equals(that.hosts);
  }

  public int hashCode() {
    return hosts.hashCode();
  }

  public void setHosts(@NotNull final String hostNames) {
    hosts.clear();
    // Allow one string to contain the hosts and split on newline, comma, semicolon, or space.
    for (String hostName : hostNames.split("[\n, ;]")) {
      if (hostName.isEmpty()) {
        continue;
      }
      try {
        // Some names return multiple addresses; load them all.
        InetAddress[] addresses = InetAddress.getAllByName(hostName);
        for (InetAddress address : addresses) {
          // Multicast addresses are skipped
          if (address.isMulticastAddress()) {
            continue;
          }
          byte[] rawAddress = address.getAddress();
          ProtocolFamilyEnum rawFamily;
          if (address instanceof Inet4Address) {
            rawFamily = ProtocolFamilyEnum.Internet;
          } else if (address instanceof Inet6Address) {
            rawFamily = ProtocolFamilyEnum.InternetV6;
          } else {
            logger.warn("Address " + address + " is of an unknown protocol family; skipped");
            continue;
          }
          // Convert the raw address information into an IHost
          try {
            // The family code given to RawHOST is the enum constant's ordinal, so the order of
            // ProtocolFamilyEnum constants decides the value.
            RawHOST rawHost = new RawHOST(rawFamily.ordinal(), rawAddress.length, rawAddress);
            addHost(HostEditorFactory.build(rawHost).validate());
          } catch (ErrorException e) {
            logger.warn("ProtocolFamily could not be found for raw family " + rawFamily +
                          " with address length " + rawAddress.length + ", InetAddress object " + address);
          }
        }
      } catch (UnknownHostException e) {
        // An unresolvable name is logged and skipped while the other names are still processed;
        // the list was already cleared at the start.
        logger.warn("Host name is unknown, could not translate to an address: " + hostName);
      }
    }
  }
}
