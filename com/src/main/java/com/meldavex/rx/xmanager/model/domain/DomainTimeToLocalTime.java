package com.meldavex.rx.xmanager.model.domain;

/**
 * Converts domain times to local times.
 */
public interface DomainTimeToLocalTime {
   /**
    * Takes a domain time in milliseconds and returns the matching local time.
    */
   long convertDomainTimeToLocalTime(long domainMilliTime);
}
