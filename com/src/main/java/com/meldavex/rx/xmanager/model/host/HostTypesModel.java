/*
 * Model that exposes a HostTypeFactory together with the repository's list of HostType objects.
 * The constructor builds a serializer from the repository's references and the subject, hands it
 * to the factory with the same subject, and gets the list from the repository.
 */
package com.meldavex.rx.xmanager.model.host;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xmanager.model.factory.HostTypeFactory;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.serializer.HostTypeSerializer;

import java.util.UUID;

import javax.security.auth.Subject;

public class HostTypesModel extends AbstractBean {

  public static final Property<HostTypesModel, HostTypeFactory>
          HOST_TYPE_FACTORY = Property.get(HostTypesModel.class, HostTypeFactory.class, "hostTypeFactory");

  public static final Property<HostTypesModel, MutableList<HostType>>
          HOST_TYPE_LIST = Property.get(HostTypesModel.class, MutableList.class, "hostTypeList");

  private final HostTypeFactory hostTypeFactory;
  private final MutableList<HostType> hostTypeList;

  public HostTypesModel(Subject subject, ModelRepository repository) {
    HostTypeSerializer serializer = new HostTypeSerializer(repository.getReferences(), subject);
    hostTypeFactory = new HostTypeFactory(subject, serializer);
    hostTypeList = repository.getMutableList(HostType.class);
  }

  public final HostTypeFactory getHostTypeFactory() {
    return hostTypeFactory;
  }

  /**
   * Scans the list in order and returns the first host type whose id equals the given one, or null
   * when none match.
   */
  public HostType getHostType(UUID id) {
    for (HostType hostType : hostTypeList) {
      if (hostType.getId().equals(id)) {
        return hostType;
      }
    }
    return null;
  }

  public final MutableList<HostType> getHostTypeList() {
    return hostTypeList;
  }
}
