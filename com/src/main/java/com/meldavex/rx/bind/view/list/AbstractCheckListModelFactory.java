/*
 * Turns a check list component into a CheckListModel by wrapping it in an IndirectObservableList.
 * It then hands that list to the subclass's create(ObservableList), so subclasses only deal with
 * observable lists.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.guiutils.components.CheckListModel;

public abstract class AbstractCheckListModelFactory<Type> implements CheckListModelFactory<Type> {
   @Override
   public CheckListModel create( CheckListComponent<Type> list ) {
      return create( IndirectObservableList.create( list ) );
   }

   public abstract CheckListModel create( ObservableList<CheckListElement<Type>> list );
}
