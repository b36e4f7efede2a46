/*
 * Keeps entries in insertion order in a doubly linked list and lets iterators survive removals
 * made while they run. Each iterator returned by iterator or iteratorWithListener is registered in
 * a weak map of removal listeners; remove notifies every registered listener before unlinking the
 * node, so an iterator whose position or end is being removed can step past it while the node's
 * links are still intact. Lookups scan the list linearly with equals.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Linked map that allows entries to be removed during iteration.
 * Null keys and values are not supported.
 */
@SuppressWarnings("unused")
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    public Node<K, V> head;
    public Node<K, V> tail;
    /**
     * Weak keys let iterators that are no longer referenced drop out after garbage collection; the
     * Boolean value is not read here.
     */
    public WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    /**
     * Counts entries; kept in step by addNode and remove.
     */
    public int size = 0;

    protected Node<K, V> findNode(K k) {
        Node<K, V> currentNode = head;
        while (currentNode != null && !currentNode.key.equals(k)) {
            currentNode = currentNode.next;
        }
        return currentNode;
    }

    public final ListenerIterator iteratorWithListener() {
        ListenerIterator listenerIterator = new ListenerIterator();
        listeners.put(listenerIterator, false);
        return listenerIterator;
    }

    /**
     * An existing key keeps its old value: that value is returned and not replaced. A new key is
     * appended at the tail and null is returned.
     */
    public V put(K k, V v) {
        Node<K, V> entry = findNode(k);
        if (entry != null) {
            return entry.value;
        }
        addNode(k, v);
        return null;
    }

    protected final Node<K, V> addNode(K k, V v) {
        Node<K, V> newNode = new Node<>(k, v);
        size++;
        if (tail == null) {
            head = newNode;
            tail = head;
            return newNode;
        }

        tail.next = newNode;
        newNode.prev = tail;
        tail = newNode;
        return newNode;
    }

    public V remove(K k) {
        Node<K, V> toRemove = this.findNode(k);
        if (toRemove == null) {
            return null;
        }
        size--;
        // Listeners are told before the links change; ListIteratorBase relies on the removed
        // node's next and prev still pointing into the list.
        if (!listeners.isEmpty()) {
            for (RemovalListener<K, V> listener : listeners.keySet()) {
                listener.onNodeRemoved(toRemove);
            }
        }

        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            head = toRemove.next;
        }

        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            tail = toRemove.prev;
        }

        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        // Entries are then compared pairwise in order, so maps holding the same entries added in a
        // different order are not equal.
        if (size != map.size) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<Map.Entry<K, V>> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public int hashCode() {
        // Sums the entry hashes, so the result does not depend on order and equal maps always hash
        // alike.
        int h = 0;
        for (Map.Entry<K, V> entry : this) {
            h += entry.hashCode();
        }
        return h;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The end is fixed to the tail at creation, so entries appended later are not visited by
        // this iterator.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        listeners.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    interface RemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    @SuppressWarnings("unchecked")
    abstract static class ListIteratorBase<K, V> implements Iterator<Map.Entry<K, V>>, RemovalListener<K, V> {

        Node<K, V> end;
        Node<K, V> current;

        ListIteratorBase(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.current = start;
        }

        @Override
        public boolean hasNext() {
            return current != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> temp = current;
            // Once current is null, next returns null rather than throwing NoSuchElementException.
            current = advance();
            return temp;
        }

        private Node<K, V> advance() {
            if (current == end || end == null) {
                return null;
            }
            return nextNode(current);
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // When the removed node is both the next to return and the last to visit, nothing is
            // left, so the walk ends.
            if (end == node && node == current) {
                current = null;
                end = null;
            }

            // Example: walking A, B, C with current at B and end at C, removing C moves end back
            // to B, so B is still returned and the walk then stops.
            if (end == node) {
                end = prevNode(end);
            }

            // Example: with current at B and end at C, removing B advances current to C through
            // B's still intact next link.
            if (current == node) {
                current = advance();
            }
        }

        abstract Node<K, V> nextNode(Node<K, V> node);

        abstract Node<K, V> prevNode(Node<K, V> node);
    }

    public final class ListenerIterator implements RemovalListener<K, V>, Iterator<Map.Entry<K, V>> {

        /**
         * Last node returned by next; isStart means next has not been called yet, or the cursor
         * fell off the front.
         */
        private Node<K, V> cursor;
        private boolean isStart = true;

        ListenerIterator() {
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            if (node == cursor) {
                // Example: with entries A, B and the cursor on A, removing A leaves no previous
                // node, so isStart turns true and the next call returns the new head, B.
                cursor = cursor.prev;
                isStart = cursor == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (isStart) {
                return head != null;
            }
            // Reads links live, so unlike AscendingIterator this sees entries appended after it
            // was created.
            return cursor != null && cursor.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (isStart) {
                isStart = false;
                cursor = head;
            } else {
                cursor = cursor != null ? cursor.next : null;
            }
            return cursor;
        }
    }

    static final class AscendingIterator<K, V> extends SafeIterableMap.ListIteratorBase<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> nextNode(Node<K, V> node) {
            return node.next;
        }

        @Override
        Node<K, V> prevNode(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Walks prev links from start toward expectedEnd, so the roles of next and prev in
     * ListIteratorBase are swapped.
     */
    public static final class DescendingIterator<K, V> extends SafeIterableMap.ListIteratorBase<K, V> {
        public DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> nextNode(Node<K, V> node) {
            return node.prev;
        }

        @Override
        Node<K, V> prevNode(Node<K, V> node) {
            return node.next;
        }
    }


    public static final class Node<K, V> implements Map.Entry<K, V> {

        final K key;
        final V value;
        Node<K, V> next;
        public Node<K, V> prev;

        Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof SafeIterableMap.Node)) {
                return false;
            }
            SafeIterableMap.Node node = (SafeIterableMap.Node) obj;
            return this.key.equals(node.key) && this.value.equals(node.value);
        }

        @Override
        public final K getKey() {
            return key;
        }

        @Override
        public final V getValue() {
            return value;
        }

        @Override
        public final int hashCode() {
            // Key hash XOR value hash, the form Map.Entry specifies, so equal entries hash alike.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final String toString() {
            return key + "=" + value;
        }
    }
}
