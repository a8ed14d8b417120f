package com.meldavex.rx.rmi2;

/**
 * Decorates a service.
 */
public interface ServiceDecorator
{
   /**
    * Returns the decorated service.
    *
    * @return the decorated service
    */
   Service getDecoratedService();
}
