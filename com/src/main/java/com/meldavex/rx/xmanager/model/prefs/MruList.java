/*
 * Keeps an ordered list of strings, most recently used first, in which the first pinnedItemCount
 * entries are pinned and stay ahead of the unpinned ones. useItem, pinItem and unpinItem insert or
 * move entries and fire matching add and move events to observers. trimToMax drops entries from
 * the end, firing remove events, whenever the size exceeds maxItemCount. load and save keep the
 * maximum, the pinned count and the entries under three keys.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.list.AbstractObservableList;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.prefs.Preferences;

public class MruList extends AbstractObservableList<String> implements Persistable {
    public static final int DEFAULT_MAX_ITEM_COUNT = 10;

    private final MutableList<String> list;
    private int maxItemCount;
    /**
     * Entries at indexes below this count are pinned; trimToMax and clear keep it no larger than
     * the list size.
     */
    private int pinnedItemCount;

    public MruList() {
        list = new MutableArrayList<>();
        maxItemCount = DEFAULT_MAX_ITEM_COUNT;
        pinnedItemCount = 0;
    }

    public void setMaxItemCount(int maxItemCount) {
        // A negative value is clamped to 0, which makes trimToMax empty the whole list.
        this.maxItemCount = maxItemCount < 0 ? 0 : maxItemCount;
        trimToMax();
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public int getPinnedItemCount() {
        return pinnedItemCount;
    }

    public void useItem(String item) {
        final int index = list.indexOf(item);
        if (index == -1) {
            // Item not in list
            list.add(pinnedItemCount, item);
            fireAdded(pinnedItemCount, item);
            trimToMax();
        } else if (index > pinnedItemCount) {
            // Item in list and not pinned
            list.move(index, pinnedItemCount);
            // An unpinned item moves to the top of the unpinned block. An item that is pinned, or
            // already at index pinnedItemCount, stays where it is.
            fireMoved(index, pinnedItemCount);
        } // Else already in place
    }

    public void pinItem(String item) {
        final int index = list.indexOf(item);
        if (index == -1) {
            // Item not in list
            list.add(0, item);
            // The count is raised before trimToMax, so an overflow trim can clamp it to the new
            // size.
            pinnedItemCount++;
            fireAdded(0, item);
            trimToMax();
        } else {
            // Item in list move to top if needed
            if (index != 0) {
                list.move(index, 0);
            }

            // An item that is already pinned is not counted twice. For example, with a pinned
            // count of 1, the item at index 3 moves to index 0 and the count becomes 2.
            if (index >= pinnedItemCount) {
                pinnedItemCount++;
            }

            if (index != 0) {
                fireMoved(index, 0);
            }
        }
    }

    public void unpinItem(String item) {
        final int index = list.indexOf(item);
        if (index != -1 && index < pinnedItemCount) {
            // Item in list and pinned
            pinnedItemCount--;

            // The item moves to the first unpinned slot, just past the shrunk pinned block. With 3
            // pinned, unpinning index 0 lowers the count to 2 and moves the item to index 2.
            if (index != pinnedItemCount) {
                // Move to last pinned index
                list.move(index, pinnedItemCount);
                fireMoved(index, pinnedItemCount);
            }
        }
    }

    private void trimToMax() {
        // Trim to max item count
        while (list.size() > maxItemCount) {
            // Removing from the tail drops unpinned entries first; the pinned count is clamped
            // only once the list shrinks below it.
            final int index = list.size() - 1;
            final String item = list.remove(index);
            if (pinnedItemCount > list.size()) {
                pinnedItemCount = list.size();
            }
            fireRemoved(index, item);
        }
    }

    public void clear() {
        // Removes one entry at a time from the end, so the index in each remove event matches the
        // list as observers see it.
        while (list.size() > 0) {
            final int index = list.size() - 1;
            final String item = list.remove(index);
            fireRemoved(index, item);
        }
        pinnedItemCount = 0;
    }

    @Override
    public void load(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);

        // The stored values are assigned directly, with the current values as defaults, so they
        // bypass the clamp and trim in setMaxItemCount.
        maxItemCount = ps.readValueFromKey("maxItemCount", maxItemCount);
        pinnedItemCount = ps.readValueFromKey("pinnedItemCount", pinnedItemCount);
        ps.readListFromKey("mruList", list, String.class);
    }

    @Override
    public void save(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);

        ps.writeValueToKey("maxItemCount", maxItemCount);
        ps.writeValueToKey("pinnedItemCount", pinnedItemCount);
        ps.writeListToKey("mruList", list, String.class);
    }

    /**
     * Observers read entries through get and size, which go straight to the backing list.
     */
    @Override
    public String get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
