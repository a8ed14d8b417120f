package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.rxp.RxpScheme;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the address of a remote service.
 */
public class ServiceAddress implements Serializable
{
   public static final String SERVICE_ID = "serviceId";

   /**
    * Strict parse in which the serviceId query parameter is required. Errors from URI.create and
    * parseInt both surface as MalformedAddressException.
    */
   public static ServiceAddress getInstance(String address) throws MalformedAddressException
   {
      try
      {
         URI uri = URI.create(address);

         Map<String, String> parameters = NioAddress.parseQuery(uri.getQuery());
         // Removed so the transport address carries only the other parameters; toString adds it
         // back.
         String serviceIdString = parameters.remove(SERVICE_ID);
         if (serviceIdString == null)
            throw new IllegalArgumentException("Missing serviceId parameter");
         int serviceId;
         try
         {
            serviceId = Integer.parseInt(serviceIdString);
         }
         catch(NumberFormatException e)
         {
            throw new IllegalArgumentException("Invalid serviceId parameter: " + SERVICE_ID, e);
         }
         return new ServiceAddress(NioAddress.getInstance(uri.getScheme(), uri.getHost(), uri.getPort(),
            uri.getPath(), parameters), serviceId);
      }
      catch(IllegalArgumentException e)
      {
         throw new MalformedAddressException(e);
      }
   }

   public static ServiceAddress getInstance(@NotNull String address, int defaultServiceId)
      throws MalformedAddressException
   {
      return getInstance(address, null, null, -1, defaultServiceId);
   }

   public static ServiceAddress getInstance(NioAddress address, int serviceId)
   {
      return new ServiceAddress(address, serviceId);
   }

   /**
    *
    * @param address the address
    * @param defaultProtocol the default protocol to use if no protocol is specified in the parameter (can be null)
    * @param defaultHost the default host to use if no host is specified in the parameter (can be null)
    * @param defaultPort the default port to use if no port is specified in the parameter (can be -1)
    * @param defaultServiceId the default service id to use if none is specified in the parameter
    * @return the service address
    * @throws MalformedAddressException if the address is malformed
    */
   public static ServiceAddress getInstance(@NotNull String address, @Nullable String defaultProtocol,
      @Nullable String defaultHost, int defaultPort, int defaultServiceId) throws MalformedAddressException
   {
      try
      {
         if (defaultProtocol != null && !address.contains("://"))
            address = defaultProtocol + "://" + address;

         URI uri = URI.create(address);

         // An authority that URI could not parse as a host is rejected. Only a truly absent
         // authority takes defaultHost.
         if (uri.getHost() == null)
         {
            if (uri.getAuthority() != null)
               throw new MalformedAddressException("Missing host (interpreted as authority): " + address);
            else
               uri = new URI(uri.getScheme(), uri.getUserInfo(), defaultHost, uri.getPort(), uri.getPath(),
                  uri.getQuery(), uri.getFragment()); // put back in the default
         }

         // defaultHost may be null, so the host can still be missing here.
         if (uri.getHost() == null)
            throw new MalformedAddressException("Missing host: " + address);

         String path = uri.getPath();
         // For the rxp scheme the path carries a virtual port. An empty path becomes "/1";
         // otherwise it must be "/" followed by an integer, so "/" or "/x" fails.
         if (RxpScheme.isScheme(uri.getScheme()))
         {
            if (path.equals(""))
               uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), "/1",
                  uri.getQuery(), uri.getFragment());
            else if (path.charAt(0) == '/' && path.length() > 1)
            {
               try
               {
                  Integer.parseInt(path.substring(1));
               }
               catch(NumberFormatException e)
               {
                  throw new IllegalArgumentException("Invalid virtual port number: " + path, e);
               }
            }
            else
               throw new IllegalArgumentException("Missing the virtual port number: " + path);
         }

         // -1 means "no port" both here and in URI. The default is applied only when one is given
         // and the address has none.
         if (defaultPort != -1 && uri.getPort() == -1)
            uri = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), defaultPort, uri.getPath(),
               uri.getQuery(), uri.getFragment());

         // Unlike the single-argument getInstance, serviceId is optional here and falls back to
         // the default.
         int serviceId = defaultServiceId;

         Map<String, String> parameters = NioAddress.parseQuery(uri.getQuery());
         String serviceIdString = parameters.remove(SERVICE_ID);
         if (serviceIdString != null)
         {
            try
            {
               serviceId = Integer.parseInt(serviceIdString);
            }
            catch (NumberFormatException e)
            {
               throw new IllegalArgumentException("Invalid serviceId parameter: " + SERVICE_ID, e);
            }
         }

         return new ServiceAddress(NioAddress.getInstance(uri.getScheme(), uri.getHost(), uri.getPort(),
            uri.getPath(), parameters), serviceId);
      }
      catch(IllegalArgumentException|URISyntaxException e)
      {
         throw new MalformedAddressException(e);
      }
   }

   @NotNull private final NioAddress address;
   private final int serviceId;

   private ServiceAddress(@NotNull NioAddress address, int serviceId)
   {
      this.address = address;
      this.serviceId = serviceId;
   }

   public int getServiceId()
   {
      return serviceId;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      ServiceAddress that = (ServiceAddress)o;

      // equals and hashCode both use address and serviceId, so they stay consistent.
      return serviceId == that.serviceId && address.equals(that.address);
   }

   @Override
   public int hashCode()
   {
      int result = address.hashCode();
      result = 31 * result + serviceId;
      return result;
   }

   @Override
   public String toString()
   {
      // Copied so that adding serviceId does not change the transport address's own parameters.
      HashMap<String, String> parameters = new HashMap<String, String>();
      parameters.putAll(address.getParameters());
      parameters.put(SERVICE_ID, Integer.toString(serviceId));
      return NioAddress.getInstance(address.getScheme(), address.getHost(), address.getPort(), address.getPath(),
         parameters).getCanonicalAddress();
   }

   /**
    * Returns the host of the server.
    *
    * @return the host
    */
   public String getHost()
   {
      return address.getHost();
   }

   /**
    * Returns the port of the server.
    *
    * @return the port
    */
   public int getPort()
   {
      return address.getPort();
   }

   /**
    * Returns the transport address.  Includes the protocol, host, port, and other transport information.
    *
    * @return the transport address
    */
   public NioAddress getTransportAddress()
   {
      return address;
   }

   /**
    * Returns the address as a string using the defaults for protocol, defaultPort, path, and
    * defaultServiceId (if present).
    *
    * @param defaultProtocol the default protocol
    * @param defaultPort the default port
    * @param defaultPath default path (can be null)
    * @param defaultServiceId the default service Id
    * @return the address as a string
    */
   public String toString(String defaultProtocol, int defaultPort, @Nullable String defaultPath, int defaultServiceId)
   {
      // Each part equal to its default is left out. Scheme p, host h, port 80 and serviceId 2,
      // with defaults p, 80 and 2, gives just "h".
      try
      {
         StringBuilder buffer = new StringBuilder();

         if (defaultProtocol == null || !defaultProtocol.equals(address.getScheme()))
         {
            buffer.append(address.getScheme());
            buffer.append("://");
         }

         if (address.getHost() != null)
            buffer.append(address.getHost());

         if (address.getPort() != -1 && defaultPort != address.getPort())
         {
            buffer.append(':');
            buffer.append(address.getPort());
         }

         if (address.getPath() != null && (defaultPath == null || !defaultPath.equals(address.getPath())))
            buffer.append(address.getPath());

         boolean firstParameter = true;

         // serviceId always comes first among the query parameters, and it needs no encoding
         // because it is an integer.
         if (serviceId != defaultServiceId)
         {
            firstParameter = false;
            buffer.append('?');
            buffer.append(SERVICE_ID);
            buffer.append('=');
            buffer.append(serviceId);
         }

         for (Map.Entry<String, String> parameter: address.getParameters().entrySet())
         {
            if (firstParameter)
            {
               firstParameter = false;
               buffer.append('?');
            }
            else
               buffer.append('&');
            // Keys and values are URL-encoded as UTF-8. Every Java platform supports UTF-8, so the
            // catch below is not expected to run.
            buffer.append(URLEncoder.encode(parameter.getKey(), "UTF-8"));
            buffer.append('=');
            buffer.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
         }

         return buffer.toString();
      }
      catch (UnsupportedEncodingException e)
      {
         throw new RuntimeException(e);
      }
   }
}
