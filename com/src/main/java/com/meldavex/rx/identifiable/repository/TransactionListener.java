/*
 * Callback receiving a repository transaction; the persistor reads its changes to flag writes.
 */
package com.meldavex.rx.identifiable.repository;

interface TransactionListener {
    void executed(final RepositoryTransaction transaction);

}
