package com.meldavex.rx.identifiable.repository.clients;

/**
 * Translates times from the caller's time to the repository's time.  The local clock may differ from the
 * clock of the repository, so relative times are converted through this object.
 */
public interface RepositoryTime {
    /**
     * Converts the specified value to the nearest approximation of repository time.
     *
     * @param localTime the time to convert
     * @return the domain-relative time
     */
    long convertLocalTimeToRepositoryTime(long localTime);


}
