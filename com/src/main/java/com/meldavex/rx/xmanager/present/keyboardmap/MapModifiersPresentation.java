/*
 * Presents a keyboard map's modifier table as a grid with a modifier-type column and four keysym
 * columns. The rows come from a property nested inside the map's modifier map, and the table is
 * enabled only while the caller's flag is on and the map is not read-only.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.ModifierMapModel;
import com.meldavex.rx.xmanager.model.keyboard.ModifierMapRow;

public class MapModifiersPresentation
{
    private final TableComponent<ModifierMapRow> table;
    private final Value<MutableList<ModifierMapRow>> modifierList;
    private final ListSelection<ModifierMapRow> selection;

    public MapModifiersPresentation(Bean<KeyboardMap> bean, Value<Boolean> enabled)
    {
        Value<Boolean> editable = Expression.and(enabled, Expression.not(bean.getProperty(KeyboardMap.READONLY)));
        // Reaches the rows through two property steps, first the map's modifier map and then its
        // modifier table.
        modifierList = bean.getProperty(KeyboardMap.MODIFIER_MAP, ModifierMapModel.MODIFIER_TABLE);
        selection = BasicListSelection.create(modifierList, false);
        // The modifier type column is created with false and the four keysym columns with true;
        // the table gets editable rather than enabled, so a read-only map disables the whole grid.
        table = TableComponent.create(ModifierMapRow.class,
                new PropertyColumn[]{PropertyColumn.create(ModifierMapRow.MODIFIER_TYPE, false),
                PropertyColumn.create(ModifierMapRow.KEY_SYM_1, true),
                PropertyColumn.create(ModifierMapRow.KEY_SYM_2, true),
                PropertyColumn.create(ModifierMapRow.KEY_SYM_3, true),
                PropertyColumn.create(ModifierMapRow.KEY_SYM_4, true)},
                selection,
                editable);
    }

    public TableComponent<ModifierMapRow> getTable()
    {
        return table;
    }
}
