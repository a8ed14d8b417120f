/*
 * Presents an identifiable map as an ordered list and keeps the two in step in both directions.
 * Edits made through the list are written to the map with map events muted, then applied to the
 * list. Changes made directly on the map reach the list through a listener that appends, or that
 * replaces or removes by looking up the value's index. The map is keyed by each element's id, and
 * positions exist only in the list.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.WeakMapListener;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCodeDetectorPragma(skipEquals = true)
public class IdentifiableArrayList<IdentifiableType extends AbstractIdentifiableModel>
    extends MutableIdentityArrayList<IdentifiableType> {
  
  @NotNull
  private final MutableIdentifiableMap<IdentifiableType> map;
  
  @NotNull
  private final MyMapListener mapListener = new MyMapListener();
  
  public static <IdentifiableType extends AbstractIdentifiableModel>
  IdentifiableArrayList<IdentifiableType> create(
    MutableIdentifiableMap<IdentifiableType> map,
    String debugName
  ) {
    IdentifiableArrayList<IdentifiableType> list = new IdentifiableArrayList<IdentifiableType>(map, debugName);
    
    // Copies the current entries in the map's iteration order; later map changes arrive through
    // the listener registered in the constructor.
    for (Map.Entry<UUID, IdentifiableType> entry : map.entrySet()) {
      list.mapListener.added(entry.getKey(), entry.getValue());
    }
    
    return list;
  }
  
  private IdentifiableArrayList(
    @NotNull MutableIdentifiableMap<IdentifiableType> map,
    String debugName
  ) {
    super(debugName);
    this.map = map;
    // Registers the listener through WeakMapListener.
    WeakMapListener.add(map, mapListener);
  }
  
  @Override
  public boolean equals(Object o) {
    return super.equals(o);
  }
  
  @Override
  public void add(int index, IdentifiableType element) {
    // Muting stops the added handler from appending the element a second time at the end; the
    // element then goes in at the requested index.
    mapListener.setIgnoreEvents(true);
    try {
      map.put(element.getId(), element);
    } finally {
      mapListener.setIgnoreEvents(false);
    }
    
    super.add(index, element);
  }
  
  @Override
  public IdentifiableType remove(int index) {
    // The element leaves the list first, which supplies the id needed for the map removal.
    IdentifiableType value = super.remove(index);
    
    mapListener.setIgnoreEvents(true);
    try {
      map.remove(value.getId());
    } finally {
      mapListener.setIgnoreEvents(false);
    }
    
    return value;
  }
  
  @Override
  public void set(List<IdentifiableType> elements) {
    // Snapshots the old elements so that ids missing from the new list can be removed from the map
    // afterwards. Example: old ids {a,b} and new ids {b,c} put b and c, then remove a.
    List<IdentifiableType> oldElements = new ArrayList<IdentifiableType>(this);
  
    super.set(elements);
  
    mapListener.setIgnoreEvents(true);
    try {
      for (IdentifiableType element : elements) {
      	map.put(element.getId(), element);
      }
  
      Set<UUID> newIds = new HashSet<UUID>();
      for (IdentifiableType element : elements) {
      	newIds.add(element.getId());
	  }
	  
      for (IdentifiableType oldElement : oldElements) {
      	if (!newIds.contains(oldElement.getId())) {
      	  map.remove(oldElement.getId());
	    }
	  }
    } finally {
      mapListener.setIgnoreEvents(false);
    }
  }
  
  @Override
  public IdentifiableType set(int index, IdentifiableType element) {
    IdentifiableType oldValue = super.set(index, element);
    
    mapListener.setIgnoreEvents(true);
    try {
      // The old id is removed from the map only when the slot now holds a different id. With equal
      // ids, the put below just replaces the map value.
      if (!oldValue.getId().equals(element.getId())) {
        map.remove(oldValue.getId());
      }
      map.put(element.getId(), element);
    } finally {
      mapListener.setIgnoreEvents(false);
    }
    
    return oldValue;
  }
  
  private class MyMapListener implements MapListener<UUID, IdentifiableType> {
    private boolean ignoreEvents;
    
    public void setIgnoreEvents(boolean ignoreEvents) {
      this.ignoreEvents = ignoreEvents;
    }
    
    public void added(UUID key, IdentifiableType value) {
      if (!ignoreEvents) {
        // Calls the superclass methods directly because the overrides here would write back to the
        // map.
        IdentifiableArrayList.super.add(size(), value);
      }
    }
    
    public void replaced(UUID key, IdentifiableType newValue, IdentifiableType oldValue) {
      if (!ignoreEvents) {
        // Looks up the old value with indexOf; when it is not in the list, the list stays
        // unchanged.
        int index = indexOf(oldValue);
        if (index != -1) {
          IdentifiableArrayList.super.set(index, newValue);
        }
      }
    }
    
    public void removed(UUID key, IdentifiableType value) {
      if (!ignoreEvents) {
        int index = indexOf(value);
        if (index != -1) {
          IdentifiableArrayList.super.remove(index);
        }
      }
    }
    
  }
  
}
