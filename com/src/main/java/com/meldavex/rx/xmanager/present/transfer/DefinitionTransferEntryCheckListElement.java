/*
 * Adapts a DefinitionTransferEntry to a check-list row: the entry is the row's value and a
 * separate mutable Boolean holds its checked state, both handed to CheckListElement.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;

/**
 * CheckListElement implementation that represents a DefinitionTransferEntry.
 */
public class DefinitionTransferEntryCheckListElement extends CheckListElement<DefinitionTransferEntry> {

	/**
	 * Property descriptor for the element's "value" property, typed as DefinitionTransferEntry, so
	 * bindings can refer to it by constant instead of by string.
	 */
	@SkipPropertyCheck
	public static final Property<DefinitionTransferEntryCheckListElement, DefinitionTransferEntry> VALUE =
				Property.get(DefinitionTransferEntryCheckListElement.class, DefinitionTransferEntry.class, "value");

	public DefinitionTransferEntryCheckListElement( Value<DefinitionTransferEntry> value, MutableValue<Boolean> checked ) {
		super(value, checked);
	}

}
