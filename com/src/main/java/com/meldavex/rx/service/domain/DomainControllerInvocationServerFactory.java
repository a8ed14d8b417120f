package com.meldavex.rx.service.domain;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.SecureChannelUtil;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.nio.DomainServerSideClientFactory;
import com.meldavex.rx.service.nio.InvocationServerFactory;
import com.meldavex.rx.service.security.SSLContextFactory;
import com.meldavex.rx.service.state.service.EndPointFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DomainControllerInvocationServerFactory is used to get an invocation server for the domain controller.
 * <br>
 */
public class DomainControllerInvocationServerFactory
      implements EndPointFactory<InvocationServer>
{
// Fields.
   private final DomainListeningAddress address;
   /**
    * Each create() builds a new SSLContext from these same key and trust managers.
    */
   private final X509KeyManager keyManager;
   private final X509TrustManager trustManager;
   @NotNull
   private final ContextData contextData;

/**
 * Get an instance of DomainControllerInvocationServerFactory.
 *
 * @param address - information about how to communicate with the domain
 * @param keyManager - the KeyManager to be used when establishing the secure channel
 * @param trustManager - the TrustManager to be used when establishing the secure channel
 * @param contextData ContextData to be associated with this Domain Controller
 * @return new instance
 */
   @NotNull
   public static DomainControllerInvocationServerFactory getInstance(DomainListeningAddress address
                                                               , X509KeyManager keyManager
                                                               , X509TrustManager trustManager
                                                               , @Nullable ContextData contextData)
   {
      return new DomainControllerInvocationServerFactory(address, keyManager, trustManager, contextData);
   }

   private DomainControllerInvocationServerFactory(DomainListeningAddress address
                                             , X509KeyManager keyManager
                                             , X509TrustManager trustManager
                                             , @Nullable ContextData contextData)
   {
      this.address = address;
      this.keyManager = keyManager;
      this.trustManager = trustManager;
      // The argument may be null, while the field is always set to the ContextData built here.
      this.contextData = new ContextData(contextData);
   }

// EndPointFactory implementation.

   /*** {@inheritDoc} */
   @Override
   public InvocationServer create()
         throws RXException
   {
      // Each call builds a fresh secure channel factory and a new server bound to the address's
      // transport address.
      NioChannelFactory channelFactory = createNioChannelFactory();
      InvocationServerFactory serverFactory
            = InvocationServerFactory.getInstance(channelFactory, new DomainServerSideClientFactory(address), contextData);
      return serverFactory.create(address.getTransportAddress());
   }

// Methods.

   private NioChannelFactory createNioChannelFactory()
         throws RXException
   {
      SSLContext context = SSLContextFactory.getInstance().create(keyManager, trustManager);
      SecureChannelDecoratorFactory channelDecoratorFactory = SecureChannelUtil.createDecoratorFactory(context);
      // Client certificates are requested ("want"), not required ("need"), so a client without one
      // is not refused at this step.
      channelDecoratorFactory.setWantClientAuth(true);
      return NioChannelFactory.getInstance(channelDecoratorFactory);
   }
}
