/*
 * Routes connect and listen requests to the NioScheme registered under the address's scheme name,
 * and fails with MalformedAddressException when none is registered. The no-argument getInstance
 * lazily builds one shared factory holding a TcpScheme and an RxpScheme made without a decorator
 * factory. The other getInstance methods build a new, unshared factory on each call that also
 * registers variants using the given decorator factory. Connecting with alternate addresses
 * resolves them all up front and hands what remains to MultiAddressConnectTask.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.channel.rxp.RxpScheme;
import com.meldavex.rx.nio.channel.ssl.SecureChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.tcp.TcpScheme;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class NioChannelFactory {
  @Nullable
  private static NioChannelFactory instance = null;
  private static final Logger logger = LogManager.getLogger();

  /**
   * Being synchronized, concurrent first calls build and register only one instance.
   */
  public static synchronized NioChannelFactory getInstance() {
    if (instance == null) {
      DefaultSocketConfigurator defaultSocketConfigurator = DefaultSocketConfigurator.getInstance();
      instance = new NioChannelFactory();
      instance.register(TcpScheme.getInstance(defaultSocketConfigurator));
      instance.register(RxpScheme.getInstance(defaultSocketConfigurator));
    }

    return instance;
  }

  public static NioChannelFactory getInstance(SecureChannelDecoratorFactory secureChannelDecoratorFactory) {
    DefaultSocketConfigurator defaultSocketConfigurator = DefaultSocketConfigurator.getInstance();
    NioChannelFactory instance = new NioChannelFactory();
    instance.register(TcpScheme.getInstance(defaultSocketConfigurator));
    instance.register(TcpScheme.getInstance(defaultSocketConfigurator, secureChannelDecoratorFactory));
    instance.register(RxpScheme.getInstance(defaultSocketConfigurator));
    instance.register(RxpScheme.getInstance(defaultSocketConfigurator, secureChannelDecoratorFactory));

    return instance;
  }

  /**
   * Uses the caller's configurator for every scheme instead of DefaultSocketConfigurator.
   */
  public static NioChannelFactory getInstance(ServerSocketConfigurator socketConfigurator, SecureChannelDecoratorFactory secureChannelDecoratorFactory) {
    NioChannelFactory instance = new NioChannelFactory();

    instance.register(TcpScheme.getInstance(socketConfigurator));
    instance.register(TcpScheme.getInstance(socketConfigurator, secureChannelDecoratorFactory));
    instance.register(RxpScheme.getInstance(socketConfigurator));
    instance.register(RxpScheme.getInstance(socketConfigurator, secureChannelDecoratorFactory));

    return instance;
  }

  private Map<String, NioScheme> schemes = new HashMap<>();

  /**
   * Schemes are keyed by getScheme(), so registering a name that is already present replaces the
   * earlier scheme.
   */
  public void register(NioScheme scheme) {
    schemes.put(scheme.getScheme(), scheme);
  }

  public NioChannelFuture<NioChannel> connect(NioExecutor executor, NioAddress address) throws MalformedAddressException, UnknownHostException {
    NioScheme scheme = schemes.get(address.getScheme());
    if (scheme != null) {
      return scheme.connect(executor, address);
    }
    else
      throw new MalformedAddressException("Unknown scheme for address: " + address.getCanonicalAddress());
  }

  /**
   * With no alternates this is the plain connect. Otherwise only the primary address's scheme is
   * looked up, and a failure to resolve the primary propagates, while unresolvable alternates are
   * logged and skipped.
   */
  public NioChannelFuture<NioChannel> connect(NioExecutor executor, NioAddress primaryAddress, NioAddress... altAddresses) throws MalformedAddressException, UnknownHostException {
    if (altAddresses.length == 0) {
      return connect(executor, primaryAddress);
    }
    else {
      NioAddress resolvedPrimaryAddress = primaryAddress.resolve();
      NioScheme scheme = schemes.get(primaryAddress.getScheme());
      if (scheme != null) {
        Set<NioAddress> resolvedAlternateAddresses = new HashSet<>();
        for (NioAddress altAddress : altAddresses) {
          try {
            NioAddress resolvedAlternateAddress = altAddress.resolve();
            if (!resolvedPrimaryAddress.equals(resolvedAlternateAddress)) {
              resolvedAlternateAddresses.add(resolvedAlternateAddress);
            }
          }
          catch (UnknownHostException e) {
            logger.warn("Unable to resolve hostname in alternate address: " + altAddress.getCanonicalAddress());
          }
        }

        // Every address passed here is already resolved to IP text, and the set may be empty.
        return MultiAddressConnectTask.submit(this, executor, resolvedPrimaryAddress, resolvedAlternateAddresses);
      }
      else
        throw new MalformedAddressException("Unknown scheme for address: " + primaryAddress.getCanonicalAddress());
    }
  }


  public NioChannelFuture<NioServerChannel> listen(NioExecutor executor, NioAddress address) throws MalformedAddressException, UnknownHostException {
    NioScheme scheme = schemes.get(address.getScheme());
    if (scheme != null) {
      return scheme.listen(executor, address);
    }
    else
      throw new MalformedAddressException("Unknown scheme for address: " + address.getCanonicalAddress());
  }

  private NioChannelFactory() {
  }


}
