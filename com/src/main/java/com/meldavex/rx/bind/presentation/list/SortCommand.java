/*
 * Sorts an orderable list of identifiable models by name with the default locale's Collator and
 * carries out the reordering as a series of moves on the list itself. The command remembers the
 * selected element and clears the selection during the moves. Afterwards it selects that element
 * again wherever it landed.
 */
package com.meldavex.rx.bind.presentation.list;

import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectOrderableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortCommand extends AbstractVoidCommand {
	private final OrderableList<? extends AbstractIdentifiableModel> list;
	private final MutableValue<Integer> selectedIndex;

	@SuppressWarnings({ "unchecked" })
	public <ElementType extends AbstractIdentifiableModel, ListType extends OrderableList<ElementType>> SortCommand(Value<ListType> list,
									MutableValue<Integer> selectedIndex, Value<Boolean> enabled) {
		this(IndirectOrderableList.create(list), selectedIndex, enabled);		
	}

	private <ElementType extends AbstractIdentifiableModel> SortCommand(OrderableList<ElementType> list, MutableValue<Integer> selectedIndex,
									Value<Boolean> enabled) {
		super(Expression.and(enabled, Expression.not(Expression.isEmptyList(list))));
		this.list = list;
		this.selectedIndex = selectedIndex;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void executeImpl() {
		ArrayList<Element> elementList = new ArrayList<Element>(list.size());
		int oldSelection = selectedIndex.getValue();
		AbstractIdentifiableModel selectedElement = oldSelection < 0 ? null : list.get(oldSelection);
		selectedIndex.setValue(-1);
		int index = 0;
		for (AbstractIdentifiableModel item : list) {
			elementList.add(new Element(index++, item));
		}
		final Collator collator = Collator.getInstance();
		// Collections.sort is stable, so elements with equal names keep their relative order.
		Collections.sort(elementList, new Comparator<Element>() {
			public int compare(Element o1, Element o2) {
				String s1 = o1.sourceObject.getName();
				String s2 = o2.sourceObject.getName();
				return collator.compare(s1, s2);
			}
		});
		for (index = 0; index < elementList.size(); index++) {
			Element item = elementList.get(index);
			int sourceIndex = item.sourceIndex;
			// sourceIndex tracks each element's current position. Positions below index are
			// already final, so any element that needs a move sits further toward the end and
			// moves up to index.
			if (sourceIndex > index) {
				list.move(sourceIndex, index);
				for (int i = index + 1; i < elementList.size(); i++) {
					Element element = elementList.get(i);
					// The move shifts the elements from index to sourceIndex - 1 one position
					// toward the end, so their recorded positions grow by one. For names C, A, B:
					// A moves from 1 to 0 and C becomes 1; B moves from 2 to 1 and C becomes 2; C
					// then needs no move.
					if (element.sourceIndex >= index && element.sourceIndex < sourceIndex) {
						element.sourceIndex++;
					}
				}
			}
		}
		if (selectedElement != null) {
			selectedIndex.setValue(list.indexOf(selectedElement));
		}
	}
	
	private static class Element {
		private int sourceIndex;
		private final AbstractIdentifiableModel sourceObject;

		private Element(int sourceIndex, AbstractIdentifiableModel sourceObject) {
			this.sourceIndex = sourceIndex;
			this.sourceObject = sourceObject;
		}

		@Override
		public String toString() {
			return sourceIndex + ": " +  sourceObject.getName();
		}

	}
}
