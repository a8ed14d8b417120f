package com.meldavex.rx.rmi2;

/**
 * Marker interface for facades to remote services.
 */
public interface Service
{
}
