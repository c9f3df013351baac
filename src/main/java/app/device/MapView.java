/*
 * A Set view over a backing map, where kind chooses the view. Kind 0 is the entry set and kind 1
 * the key set of a CompactMap; any other kind is the entry set of an F0_2 map. Each method
 * switches on kind and forwards to the backing map. For CompactMap it first asks delegateOrNull
 * and, when a delegate map exists, forwards to that map's own entry or key view instead of the
 * compact arrays. The view holds only a reference, so changes made through it land in the backing
 * map and show up at once.
 */
package app.device;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.F0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.H0_2;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MapView extends AbstractSet {
    public final int kind;
    public final AbstractMap backing;

    public MapView(AbstractMap backing, int kind) {
        super();
        this.kind = kind;
        this.backing = backing;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public boolean add(Object element) {
        switch (this.kind) {
            case 2:
                Map.Entry entry = (Map.Entry) element;
                // An entry already present with an equal value returns false. Otherwise the key,
                // cast to Comparable, and the value are passed to b, and the method reports true.
                if (contains(entry)) {
                    return false;
                }
                ((F0_2) this.backing).b((Comparable) entry.getKey(), entry.getValue());
                return true;
            default:
                return super.add(element);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final void clear() {
        // Both CompactMap kinds clear the whole map, because a view has no contents of its own.
        switch (this.kind) {
            case 0:
                ((CompactMap) this.backing).clear();
                return;
            case 1:
                ((CompactMap) this.backing).clear();
                return;
            default:
                ((F0_2) this.backing).clear();
                return;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean contains(Object element) {
        switch (this.kind) {
            case 0:
                CompactMap compactMap = (CompactMap) this.backing;
                Map delegate = compactMap.delegateOrNull();
                if (delegate != null) {
                    return delegate.entrySet().contains(element);
                }
                // Without a delegate, an entry matches only when indexOf finds its key and the
                // value stored at that index equals the entry's value. Anything that is not an
                // entry gives false.
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    int index = compactMap.indexOf(entry.getKey());
                    if (index != -1 && ObjectUtils.objectsEqual(compactMap.valueArray()[index], entry.getValue())) {
                        return true;
                    }
                }
                return false;
            case 1:
                // For the key view, membership is just containsKey.
                return ((CompactMap) this.backing).containsKey(element);
            default:
                // The cast has no instanceof check, so a non-entry argument throws
                // ClassCastException. The == test covers two nulls; otherwise equals decides.
                Map.Entry entry2 = (Map.Entry) element;
                Object stored = ((F0_2) this.backing).get(entry2.getKey());
                Object value = entry2.getValue();
                return stored == value || (stored != null && stored.equals(value));
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set, java.lang.Iterable
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                CompactMap compactMap = (CompactMap) this.backing;
                Map delegate = compactMap.delegateOrNull();
                // With no delegate, CompactMapIterator is given mode 1 for the entry view and mode
                // 0 for the key view.
                return delegate != null ? delegate.entrySet().iterator() : new CompactMapIterator(compactMap, 1);
            case 1:
                CompactMap compactMap2 = (CompactMap) this.backing;
                Map delegate2 = compactMap2.delegateOrNull();
                return delegate2 != null ? delegate2.keySet().iterator() : new CompactMapIterator(compactMap2, 0);
            default:
                return new H0_2((F0_2) this.backing);
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean remove(Object element) {
        switch (this.kind) {
            case 0:
                CompactMap compactMap = (CompactMap) this.backing;
                Map delegate = compactMap.delegateOrNull();
                if (delegate != null) {
                    return delegate.entrySet().remove(element);
                }
                if (element instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) element;
                    // Nothing is removed while the arrays are still unallocated.
                    if (!compactMap.needsAllocArrays()) {
                        int mask = compactMap.hashTableMask();
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        Object table = compactMap.table;
                        // table must be present once the arrays exist; a null fails here
                        // immediately with NullPointerException.
                        Objects.requireNonNull(table);
                        // This returns the slot holding both the key and an equal value, or -1.
                        // Only a real hit leads to the three updates below: moveLastEntry with the
                        // freed index and the mask, one less in entryCount, and 32 more in
                        // metadata.
                        int index = HashTableOps.remove(key, value, mask, table, compactMap.entryArray(), compactMap.keyArray(), compactMap.valueArray());
                        if (index != -1) {
                            compactMap.moveLastEntry(index, mask);
                            compactMap.entryCount--;
                            compactMap.metadata += 32;
                            return true;
                        }
                    }
                }
                return false;
            case 1:
                CompactMap compactMap2 = (CompactMap) this.backing;
                Map delegate2 = compactMap2.delegateOrNull();
                // removeHelper returns the NOT_FOUND sentinel for an absent key, which turns into
                // false.
                return delegate2 != null ? delegate2.keySet().remove(element) : compactMap2.removeHelper(element) != CompactMap.NOT_FOUND;
            default:
                Map.Entry entry2 = (Map.Entry) element;
                // Going through contains makes removal match on the value as well. A present key
                // whose value differs is left in place and gives false.
                if (contains(entry2)) {
                    ((F0_2) this.backing).remove(entry2.getKey());
                    return true;
                }
                return false;
        }
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final int size() {
        // Every kind reports the backing map's size, since each view holds one element per
        // mapping.
        switch (this.kind) {
            case 0:
                return ((CompactMap) this.backing).size();
            case 1:
                return ((CompactMap) this.backing).size();
            default:
                return ((F0_2) this.backing).size();
        }
    }
}
