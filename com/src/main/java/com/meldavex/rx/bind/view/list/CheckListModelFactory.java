/*
 * Contract for turning a check list component into a CheckListModel.
 */
package com.meldavex.rx.bind.view.list;

import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.guiutils.components.CheckListModel;

public interface CheckListModelFactory<Type> {
   CheckListModel create( final CheckListComponent<Type> list );
}
