/*
 * Holds a network endpoint as a URI together with the parameter map decoded from its query.
 * Instances are built either from a scheme, host, port, path and parameters, with getQuery
 * building the query, or from one address string. In both cases the URI-only constructor recovers
 * the map through splittableQuery and parseQuery. Host lookup happens on demand in
 * getInetSocketAddress, which resolve, getInetAddress and the address-kind checks all build on,
 * and equality covers both the URI and the map.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NioAddress implements Serializable {
  @NotNull
  private final URI uri;
  @NotNull
  private final Map<String, String> parameters;

  public static NioAddress getInstance(String scheme, String host, int port) throws MalformedAddressException {
    return getInstance(scheme, host, port, null, Collections.<String, String>emptyMap());
  }

  @NotNull
  public static NioAddress getInstance(String scheme, String host, int port, @Nullable String path, @Nullable Map<String, String> parameters) throws MalformedAddressException {
    try {
      URI uri = new URI(scheme, null, host, port, path, getQuery(parameters), null);
      return new NioAddress(uri);
    }
    catch (URISyntaxException e) {
      throw new MalformedAddressException(e);
    }
  }

  public static NioAddress getInstance(String address) throws MalformedAddressException {
    try {
      // URI.create reports bad syntax as IllegalArgumentException, which is caught below.
      final URI uri = URI.create(address);
      return new NioAddress(uri);
    }
    catch (IllegalArgumentException e) {
      throw new MalformedAddressException(e);
    }
  }

  /**
   * Splits on '&' and then on '=', and each pair must split into exactly one key and one value, so
   * "a=" and "a=b=c" are both rejected, as is a key seen twice. Keys and values are then
   * form-decoded as UTF-8. A null or empty query yields an empty, immutable map.
   */
  public static Map<String, String> parseQuery(@Nullable String query) throws MalformedAddressException {
    try {
      if (query == null || query.isEmpty()) {
        return Collections.emptyMap();
      }
      else {
        HashMap<String, String> map = new HashMap<>();
        for (String parameter : query.split("&")) {
          String[] keyValuePair = parameter.split("=");
          if (keyValuePair.length != 2) {
            throw new MalformedAddressException("Invalid query parameter: " + parameter);
          }
          String key = URLDecoder.decode(keyValuePair[0], "UTF-8");
          String value = URLDecoder.decode(keyValuePair[1], "UTF-8");
          // put returns the earlier value, so a non-null result means the decoded key already
          // appeared; the error message shows the key still encoded.
          String previous = map.put(key, value);
          if (previous != null) {
            throw new MalformedAddressException("Duplicate query parameter: " + keyValuePair[0]);
          }
        }
        return map;
      }
    }
    catch (UnsupportedEncodingException e) {
      throw new MalformedAddressException(e);
    }
  }

  @Nullable
  public static String getQuery(Map<String, String> parameters) throws MalformedAddressException {
    if (parameters == null || parameters.isEmpty()) {
      return null;
    }
    else {
      try {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
          if (query.length() > 0) {
            query.append('&');
          }
          query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
          query.append('=');
          query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
      }
      catch (UnsupportedEncodingException e) {
        throw new MalformedAddressException(e);
      }
    }
  }

  protected NioAddress(URI uri) {
    // The parameters come from the URI itself, so through this constructor they always match the
    // URI.
    this(uri, parseQuery(splittableQuery(uri)));
  }

  // Decodes the raw query once but keeps escaped '&' and '=' escaped, so they are not split on.
  private static String splittableQuery(URI uri) throws MalformedAddressException {
    String raw = uri.getRawQuery();
    if (raw == null) {
      return null;
    }
    try {
      // Example: raw "a=x%26y" becomes "a=x%2526y" before decoding and "a=x%26y" after, so
      // parseQuery sees one pair and then decodes the value to "x&y". '+' is escaped first so this
      // pass keeps it as '+', which parseQuery then turns into a space.
      return URLDecoder.decode(raw.replace("+", "%2B").replaceAll("(?i)%(26|3D)", "%25$1"), "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      throw new MalformedAddressException(e);
    }
  }

  protected NioAddress(@NotNull URI uri, @NotNull Map<String, String> parameters) {
    this.uri = uri;
    this.parameters = Collections.unmodifiableMap(parameters);
  }

  public String getScheme() {
    return uri.getScheme();
  }

  public String getHost() {
    return uri.getHost();
  }

  public int getPort() {
    return uri.getPort();
  }

  public String getPath() {
    return uri.getPath();
  }

  @NotNull
  public Map<String, String> getParameters() {
    return parameters;
  }

  /**
   * An undefined port (-1) maps to 0, so an address without a port still yields a socket address.
   * Each call goes through InetAddress.getByName, and a lookup failure is rethrown carrying the
   * host name.
   */
  public InetSocketAddress getInetSocketAddress() throws UnknownHostException {
    final int socketPort;
    if (getPort() != -1) {
      socketPort = getPort();
    }
    else {
      socketPort = 0;
    }
    try {
      InetAddress inetAddress = InetAddress.getByName(getHost());
      return new InetSocketAddress(inetAddress, socketPort);
    }
    catch (java.net.UnknownHostException e) {
      throw new UnknownHostException(e, getHost());
    }
  }

  public InetAddress getInetAddress() throws UnknownHostException {
    return getInetSocketAddress().getAddress();
  }

  public NioAddress resolve() throws UnknownHostException {
    InetSocketAddress address = getInetSocketAddress();
    if (!address.getAddress().getHostAddress().equals(getHost())) {
      return NioAddress.getInstance(uri.getScheme(), address.getAddress().getHostAddress(), uri.getPort(), uri.getPath(), parameters);
    }
    else {
      return this;
    }
  }

  /**
   * An unresolvable host gives false rather than an exception; isLoopbackAddress behaves the same
   * way.
   */
  public boolean isAnyLocalAddress() {
    try {
      InetSocketAddress address = getInetSocketAddress();
      return address.getAddress().isAnyLocalAddress();
    }
    catch (UnknownHostException e) {
      return false;
    }
  }

  public boolean isLoopbackAddress() {
    try {
      InetSocketAddress address = getInetSocketAddress();
      return address.getAddress().isLoopbackAddress();
    }
    catch (UnknownHostException e) {
      return false;
    }
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    NioAddress that = (NioAddress) o;

    if (!parameters.equals(that.parameters)) return false;
    return uri.equals(that.uri);

  }

  @Override
  public int hashCode() {
    int result = uri.hashCode();
    result = 31 * result + parameters.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return getCanonicalAddress();
  }

  public String getCanonicalAddress() {
    return uri.toString();
  }

  public String getAbbreviatedAddress() {
    // Uses the raw port, so an address without one prints as "host:-1".
    return uri.getHost() + ":" + uri.getPort();
  }
}
