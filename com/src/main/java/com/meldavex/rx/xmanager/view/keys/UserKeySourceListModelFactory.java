/*
 * Adapts an observable list of UserKeySource into a Swing ListModel whose entries show each
 * source's NAME property. A single shared instance is reached through getInstance, and the private
 * constructor prevents others.
 */
package com.meldavex.rx.xmanager.view.keys;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.list.AbstractListModelFactory;
import com.meldavex.rx.bind.view.list.BeanListModelAdapter;
import com.meldavex.rx.xmanager.model.keys.UserKeySource;

import javax.swing.ListModel;

public class UserKeySourceListModelFactory extends AbstractListModelFactory<UserKeySource> {
  private static final UserKeySourceListModelFactory instance = new UserKeySourceListModelFactory();

  public static UserKeySourceListModelFactory getInstance() { return instance; }

  private UserKeySourceListModelFactory() {
  }

	public ListModel create(ObservableList<UserKeySource> list) {
		// The property path names which bean property the adapter reads for each entry.
		return BeanListModelAdapter.create(list, PropertyPath.property(UserKeySource.NAME));
	}
}
