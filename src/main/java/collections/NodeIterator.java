/*
 * Walks a LayoutState from head along each node's previous link, returning the nodes themselves;
 * first means no node has been returned yet.
 */
package collections;

import java.util.Iterator;

public final class NodeIterator implements Iterator, Unlinkable {

    public final LayoutState list;

    public boolean first;

    public Node current;

    public NodeIterator(LayoutState list) {
        this.list = list;
        this.first = true;
    }

    /**
     * Called before a node leaves the list: if it is current, the walk steps to its next
     * neighbour, or starts again from head when there is none.
     */
    @Override
    public final void unlink(Node node) {
        if (node == this.current) {
            Node next = this.current.next;
            this.current = next;
            this.first = next == null;
        }
    }

    @Override
    public final boolean hasNext() {
        boolean result;
        if (this.first) {
            result = this.list.head != null;
        } else {
            Node current = this.current;
            result = current != null && current.previous != null;
        }
        return result;
    }

    @Override
    public final Object next() {
        Node node;
        if (this.first) {
            this.first = false;
            node = this.list.head;
        } else {
            Node node2 = this.current;
            node = node2 != null ? node2.previous : null;
        }
        this.current = node;
        return this.current;
    }
}
