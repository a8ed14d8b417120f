/*
 * Keeps a count of how many rows share each name in the name column, comparing names without
 * regard to case, so that other code can ask via getOccurrences whether a name is duplicated.
 * Every row event from the adapter base class (add, remove, replace, cell change) first goes to
 * the superclass and then updates the counts. When a name's count rises or falls while still above
 * zero, the model fires cell updates on the matching name cells so their display can follow the
 * new duplicate state.
 */
package com.meldavex.rx.xmanager.view.color;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.table.Column;
import com.meldavex.rx.bind.presentation.table.Row;
import com.meldavex.rx.bind.view.table.AbstractTableModelAdapter;
import com.meldavex.rx.xmanager.model.color.ColorEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ColorTableModel extends AbstractTableModelAdapter<ColorEntry>
{
    public static final int NAME_COLUMN = 1;

    /**
     * The existing rows are replayed through added so that the counts cover rows already in the
     * list when the model is built.
     */
    public static ColorTableModel create(ObservableList<Row<ColorEntry>> rows, List<Column> columns)
    {
        ColorTableModel model = new ColorTableModel(rows,columns);

        for ( int i = 0; i < rows.size(); i++ )
        {
            model.added(i,rows.get(i));
        }

        return model;
    }

    @Override
    protected void added(int index, Row<ColorEntry> elementAdded)
    {
        super.added(index, elementAdded);
        add(index, getValue(elementAdded));
    }

    /**
     * The first occurrence of a name only records a count of 1. From the second one on, the other
     * rows with that name are refreshed, because they have just become duplicates.
     */
    private void add(int indexAdded, String name)
    {
        name = normalizeName(name);

        Integer count = occurrences.get(name);

        if ( count == null )
        {
            occurrences.put(name,1);
        }
        else
        {
            occurrences.put(name,count+1);
            // Since duplicate occurrences increases, any cells with names matching this one
            // must change to reflect the same state.
            fireChangedForMatchingNames(indexAdded, name);
        }
    }

    /**
     * Scans every row and compares normalized names. The row at index is skipped because it is the
     * one that caused the event; passing -1 skips none.
     */
    private void fireChangedForMatchingNames(int index, String name)
    {
        for ( int i = 0; i < getRowCount(); i++ )
        {
            String value = normalizeName(getValueAt(i,NAME_COLUMN).toString());

            if ( value.equals(name) && index != i )
            {
                fireTableCellUpdated(i,NAME_COLUMN);
            }
        }
    }

    /**
     * Maps each normalized name to a count of at least 1. A name whose count drops to zero is
     * removed, so an absent key means no row has that name.
     */
    @NotNull
    private final Map<String,Integer> occurrences = new HashMap<String, Integer>();

    private ColorTableModel(ObservableList<Row<ColorEntry>> rows, List<Column> columns)
    {
        super(rows, columns);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ColorTableModel that = (ColorTableModel) o;

        return occurrences.equals(that.occurrences);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + occurrences.hashCode();
        return result;
    }

    @Override
    protected void changed(int index, int column, String property, Object oldValue, Object newValue)
    {
        super.changed(index, column, property, oldValue, newValue);

        // Only a change to the name's value moves counts. For example, renaming "Blue" to "red"
        // while "Red" exists lowers blue's count and makes red's count 2, which refreshes the
        // "Red" cell.
        if ( column == NAME_COLUMN )
        {
            if ( property.equals("value") )
            {
                remove(oldValue.toString());
                add(index, newValue.toString());
            }
        }
    }

    public int getOccurrences(String name)
    {
        name = normalizeName(name);

        Integer count = occurrences.get(name);

        // Returns 0 for names no row uses, e.g. getOccurrences("RED") is 2 when rows hold "Red"
        // and "red".
        return count != null ? count : 0;
    }

    private String normalizeName(String name)
    {
        // We treat equal names differing only by case as identical.
        return name.toLowerCase(Locale.US);
    }

    /**
     * A move changes only the order, so the counts stay as they are.
     */
    @Override
    protected void moved(int oldIndex, int newIndex)
    {
        super.moved(oldIndex, newIndex);
    }

    @Override
    protected void removed(int index, Row<ColorEntry> elementRemoved)
    {
        super.removed(index, elementRemoved);
        remove(getValue(elementRemoved));
    }

    @Override
    protected void replaced(List<Row<ColorEntry>> elementsAdded, List<Row<ColorEntry>> elementsRemoved)
    {
        super.replaced(elementsAdded, elementsRemoved);

        // We assume full invalidation
        occurrences.clear();
        for ( Row<ColorEntry> anElementsAdded : elementsAdded )
        {
            String name = getValue(anElementsAdded);
            name = normalizeName(name);

            Integer count = occurrences.get(name);

            if ( count == null )
            {
                occurrences.put(name,1);
            }
            else
            {
                occurrences.put(name,count+1);
            }
        }
    }

    @Override
    protected void replaced(int index, Row<ColorEntry> elementAdded, Row<ColorEntry> elementRemoved)
    {
        super.replaced(index, elementAdded, elementRemoved);
        remove(getValue(elementRemoved));
        add(index,getValue(elementAdded));
    }

    private String getValue(Row<ColorEntry> row)
    {
        return row.getComponent(NAME_COLUMN).getValue().toString();
    }

    /**
     * When the last occurrence goes, the key is dropped. Otherwise the count is lowered and all
     * matching rows are refreshed, since a duplicate may have just become unique.
     */
    private void remove(String name)
    {
        name = normalizeName(name);

        Integer count = occurrences.get(name);

        if ( count == 1 )
        {
            occurrences.remove(name);
        }
        else
        {
            occurrences.put(name,count-1);
            fireChangedForMatchingNames(-1, name);
        }
    }
}
