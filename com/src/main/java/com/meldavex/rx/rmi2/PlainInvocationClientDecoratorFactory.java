package com.meldavex.rx.rmi2;

/**
 * An implementation that does no decoration.
 */
public class PlainInvocationClientDecoratorFactory implements InvocationClientDecoratorFactory
{
   /**
    * Returns the same instance, so decorate(c) == c.
    */
   public InvocationClient decorate(InvocationClient client)
   {
      return client;
   }
}
