package com.velvovik.sdk.base

/**
 * A list of listeners kept as linked nodes from [root]. A walk reads a node's next before calling
 * its value, so a listener may remove itself while the event runs.
 */
class CASEvent<T> {

    class Node<T>(val value: T) {
        @Volatile
        var next: Node<T>? = null
    }

    @Volatile
    var root: Node<T>? = null
        private set

    /** Appends the listener unless it is already in the list. */
    fun add(listener: T) {
        // Writers lock on the event itself. Root and next are volatile, so a walk sees each link a
        // writer sets.
        synchronized(this) {
            val first = root
            if (first == null) {
                root = Node(listener)
                return
            }
            var node: Node<T> = first
            while (true) {
                // This compares by equality, not identity, so a listener equal to one already
                // listed is not added.
                if (node.value == listener) return
                node = node.next ?: break
            }
            node.next = Node(listener)
        }
    }

    fun remove(listener: T) {
        synchronized(this) {
            var prev: Node<T>? = null
            var node = root
            while (node != null) {
                if (node.value == listener) {
                    // Only the first equal node is unlinked. Its own next is left as it is, so a
                    // walk standing on it still reaches the rest.
                    if (prev == null) root = node.next else prev.next = node.next
                    return
                }
                prev = node
                node = node.next
            }
        }
    }
}
