/*
 * Presents an ordered list of algorithms as a checkable, reorderable list. The constructor builds
 * a chain of list views: an indirect list over the value holding the algorithms, a mirror that
 * maps each algorithm to a check-list element bound to its ENABLED property, a filter over that
 * mirror, and a selection over the filtered view. The move-up and move-down commands receive the
 * unfiltered list with its selected index and the filtered list with its selected index, so both
 * index spaces stay available to them.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.filtered.FilteredList;
import com.meldavex.rx.bind.model.list.indirect.IndirectOrderableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredOrderableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.list.FilteredListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.FilteredListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.FilteredListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.xmanager.model.client.Algorithm;

public class AlgorithmListPresentation<Type extends Enum>
{
    private final OrderableList<CheckListElement<Algorithm<Type>>> unfilteredAlgorithms;
    private final FilteredList<CheckListElement<Algorithm<Type>>> filteredAlgorithms;
    private final FilteredListSelection<CheckListElement<Algorithm<Type>>> selection;
    private final CheckListComponent<Algorithm<Type>> algorithmList;
    private final Command<Void> moveUpCommand;
    private final Command<Void> moveDownCommand;

    public AlgorithmListPresentation(final Value<OrderableList<Algorithm<Type>>> algorithms,
                                     final Value<Boolean> enabled)
    {
        // The indirect list is built over the value rather than a fixed list, and the mirror maps
        // each algorithm to one check element through AlgorithmCheckListElementFactory.
        unfilteredAlgorithms = MirroredOrderableList.create(IndirectOrderableList.<Algorithm<Type>, OrderableList<Algorithm<Type>>>create(algorithms), new AlgorithmCheckListElementFactory<Type>());
        // algorithmFilter is an instance field, so it is set after the implicit super call and
        // before this body runs; it is not null here even though it is declared lower down.
        filteredAlgorithms = BasicFilteredList.create(unfilteredAlgorithms, algorithmFilter);
        selection = FilteredListSelection.create(filteredAlgorithms);
        algorithmList = CheckListComponent.create(selection, enabled);
        moveUpCommand = new FilteredListMoveUpCommand(unfilteredAlgorithms, selection.getUnfilteredSelectedIndex(), filteredAlgorithms, selection.getSelectedIndex(), enabled);
        moveDownCommand = new FilteredListMoveDownCommand(unfilteredAlgorithms, selection.getUnfilteredSelectedIndex(), filteredAlgorithms, selection.getSelectedIndex(), enabled);
    }

    public CheckListComponent<Algorithm<Type>> getAlgorithmList()
    {
        return algorithmList;
    }

    public Command<Void> getMoveUpCommand()
    {
        return moveUpCommand;
    }

    public Command<Void> getMoveDownCommand()
    {
        return moveDownCommand;
    }

    private static class AlgorithmCheckListElementFactory<Type extends Enum> implements MirroredElementFactory<Algorithm<Type>, CheckListElement<Algorithm<Type>>>
    {
        public CheckListElement<Algorithm<Type>> create(final Algorithm<Type> element)
        {
            final Bean<Algorithm<Type>> bean = BeanHolder.create(element);
            // The check box state is the bean's mutable ENABLED property, so the tick is tied to
            // that flag on the wrapped algorithm.
            return new CheckListElement<Algorithm<Type>>(bean, bean.<Boolean>getMutableProperty(Algorithm.ENABLED));
        }
    }

    private final Filter<CheckListElement<Algorithm<Type>>> algorithmFilter = new Filter<CheckListElement<Algorithm<Type>>>()
    {
        @Override
        public boolean accept(final CheckListElement<Algorithm<Type>> value)
        {
            // Outside FIPS mode every algorithm passes; in FIPS mode only algorithms whose type
            // reports isFips stay visible. Example: with FIPS mode on, an algorithm whose type is
            // not FIPS is left out of the filtered list but stays in the unfiltered one.
            return !RXSecurity.isFipsMode() || value.getValue().getType().isFips();
        }
    };
}
