/*
 * Tries each factory in the array, in order, and returns the first connection one of them makes.
 * An InvalidNodeAddressException means that factory does not handle the location, so the next one
 * is tried; any other RXException is thrown at once. The array is stored as given, not copied.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.location.NodeLocation;

import org.jetbrains.annotations.Nullable;

public class NodeForUserFactoryList implements NodeForUserFactory {
  private final NodeForUserFactory[] factories;

  public static NodeForUserFactoryList getInstance(NodeForUserFactory... factories) {
    return new NodeForUserFactoryList(factories);
  }

  public NodeForUserFactoryList(NodeForUserFactory[] factories) {
    this.factories = factories;
  }

  @Nullable
  public final NodeForUser connect(NodeLocation nodeLocation) throws RXException {
    if (factories.length > 0) {
      for (NodeForUserFactory factory : factories) {
        try {
          return factory.connect(nodeLocation);
        } catch (InvalidNodeAddressException ignored) {
          // this factory does not handle the location; try the next one
        }
      }
    }
    // This is reached when the array is empty or every factory rejected the location, so callers
    // get the same exception a single factory would throw.
    throw new InvalidNodeAddressException(nodeLocation);
  }
}
