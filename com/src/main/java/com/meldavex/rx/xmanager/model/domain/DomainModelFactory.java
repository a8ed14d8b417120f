package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.authentication.DomainForUser;

/**
 * A factory for generating {@link DomainModel} objects.
 */
public interface DomainModelFactory<DomainModelType extends DomainModel> {

   /**
    * Creates a new {@link DomainModel} object for the domain specified.
    *
    * @param domainForUser the domain to connect to.
    * @param domainURL the URL for the domain.
    * @param nodes Information about the domain's nodes
    * @param isFIPS indicates if FIPS is required for the xmanager user.
    * @return a new {@link DomainModel} given the information provided.
    * @throws InvocationException if the domain model fails to be created.
    */
   DomainModelType create(DomainForUser domainForUser, String domainURL, Nodes nodes, boolean isFIPS) throws InvocationException;
}
