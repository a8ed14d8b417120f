/*
 * Central store for identifiable models: one master map holds every model, and filtered maps,
 * lists and reference lists are built over it on demand and cached. Lookups by class use a
 * NotLogicallyDeletedFilter for that class. An equal filter returns the same cached view, so every
 * caller shares one view per filter, and edits made through a view reach the master map.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.util.HashMap;
import java.util.Map;

public class ModelRepository {
  
  public static ModelRepository create() {
    return new ModelRepository();
  }
  
  /**
   * Master map; the derived views read from it and write back to it.
   */
  private final MutableIdentifiableMap<AbstractIdentifiableModel> models = new IdentifiableHashMap<AbstractIdentifiableModel>();
  /**
   * Caches keyed by filter, so a hit depends on the filter's equals and hashCode.
   */
  private final Map<ObservableBeanFilter, MutableIdentifiableMap> maps = new HashMap<ObservableBeanFilter, MutableIdentifiableMap>();
  private final Map<ObservableBeanFilter, MutableList> lists = new HashMap<ObservableBeanFilter, MutableList>();
  
  /**
   * Reference lists cached by model class.
   */
  private final Map<Class, ObservableList<ModelReference>> refLists = new HashMap<Class, ObservableList<ModelReference>>();
  private final ReferenceMap references;
  
  private ModelRepository() {
    // The reference map is built over the master map.
    references = new ReferenceHashMap(models);
  }
  
  public MutableIdentifiableMap<AbstractIdentifiableModel> getMap() {
    return models;
  }
  
  public <Type extends AbstractIdentifiableModel> IdentifiableMap<Type> getMap(Class<Type> type) {
    return getMutableMap(type);
  }
  
  public <Type extends AbstractIdentifiableModel> IdentifiableMap<Type> getMap(ObservableBeanFilter<Type> filter) {
    return getMutableMap(filter);
  }
  
  public <Type extends AbstractIdentifiableModel> MutableIdentifiableMap<Type> getMutableMap(Class<Type> type) {
    return getMutableMap(new NotLogicallyDeletedFilter<Type>(type));
  }
  
  @SuppressWarnings({"unchecked"})
  public <Type extends AbstractIdentifiableModel> MutableIdentifiableMap<Type> getMutableMap(ObservableBeanFilter<Type> filter) {
    MutableIdentifiableMap<Type> map = maps.get(filter);
    if (map == null) {
      // Built once per filter over the master map and reused by later calls.
      map = FilteredIdentifiableMap.create(models, filter);
      maps.put(filter, map);
    }
    
    return map;
  }
  
  public <Type extends AbstractIdentifiableModel> ObservableList<Type> getList(Class<Type> type) {
    return getMutableList(type);
  }
  
  public <Type extends AbstractIdentifiableModel> ObservableList<Type> getList(ObservableBeanFilter<Type> filter) {
    return getMutableList(filter);
  }
  
  public <Type extends AbstractIdentifiableModel> MutableList<Type> getMutableList(Class<Type> type) {
    return getMutableList(new NotLogicallyDeletedFilter<Type>(type));
  }
  
  @SuppressWarnings({"unchecked"})
  public <Type extends AbstractIdentifiableModel> MutableList<Type> getMutableList(ObservableBeanFilter<Type> filter) {
    MutableList<Type> list = lists.get(filter);
    if (list == null) {
      // The list sits on the cached map for the same filter, so the list and map views of one
      // filter stay in step.
      MutableIdentifiableMap<Type> map = getMutableMap(filter);
      list = IdentifiableArrayList.create(map, "ModelRepository.getMutableList()");
      lists.put(filter, list);
    }
    
    return list;
  }
  
  public ReferenceMap getReferences() {
    return references;
  }
  
  @SuppressWarnings({"unchecked"})
  public <Type extends AbstractIdentifiableModel, ReferenceType extends ModelReference<Type>>
  ObservableList<ReferenceType> getRefList(Class<Type> type) {
    ObservableList<ModelReference> refList = refLists.get(type);
	  
    if (refList == null) {
      ObservableList<Type> list = this.<Type>getList(type);
      // Mirrors the class's list into reference objects made by NamedReferenceFactory over the
      // shared reference map.
      refList = MirroredList.create(list, new NamedReferenceFactory(references));
	  
      refLists.put(type, refList);
    }
    
    // Raw cast lets the cached list be returned as the caller's reference type.
    return (ObservableList)refList;
  }
  
}
