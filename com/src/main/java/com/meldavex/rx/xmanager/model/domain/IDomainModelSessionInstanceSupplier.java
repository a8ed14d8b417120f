package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

/**
 * An interface to expose the list of session instances for the model to access.
 */
public interface IDomainModelSessionInstanceSupplier {

   /**
    * Return the current list of session instances.
    *
    * @return the ObservableList of session instances.
    */
   ObservableList<XSessionInstance> getSessionList();

}
