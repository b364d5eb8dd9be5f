/*
 * Tracks objects through weak references kept in a circular doubly linked list with a sentinel
 * head, all registered with one ReferenceQueue. When the garbage collector clears a referent it
 * enqueues that node. reap runs at the start of size, add and clear; it unlinks each queued node,
 * runs its PostMortemCallback and lowers size, so size counts only entries not yet seen as
 * collected. clear empties the list and calls every remaining callback, even for objects still
 * alive.
 */
package com.gallerel.jbus.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakCache
{
    public interface PostMortemCallback
    {
        void deceased();
    }

    private WeakNode head;

    private int size;

    private final ReferenceQueue queue = new ReferenceQueue();

    private static class WeakNode extends WeakReference
    {
        WeakNode(Object referent,
            ReferenceQueue queue,
            PostMortemCallback callback,
            WeakNode theNext,
            WeakNode thePrevious)
        {
            super(referent, queue);
            this.callback = callback;
            next = theNext;
            previous = thePrevious;
        }

        final WeakNode next()
        {
            return next;
        }

        final void next(WeakNode anotherNode)
        {
            next = anotherNode;
        }

        final WeakNode previous()
        {
            return previous;
        }

        final void previous(WeakNode anotherNode)
        {
            previous = anotherNode;
        }

        final PostMortemCallback callback()
        {
            return callback;
        }

        /**
         * The node holds its callback strongly, so a callback that refers to the tracked object
         * keeps that object reachable, and its node is then never reaped.
         */
        private PostMortemCallback callback;

        private WeakNode next;

        private WeakNode previous;
    }

    public WeakCache()
    {
        // The sentinel holds no object and links to itself, which is the empty state; the walks in
        // clear stop when they come back to head.
        head = new WeakNode(null, queue, null, null, null);
        head.previous(head);
        head.next(head);
    }

    public int size()
    {
        reap();
        return size;
    }

    public void add(Object ref, PostMortemCallback callback)
    {
        reap();
        // Inserts just before head, at the tail. On an empty list both links point to head, and
        // the next two lines make head's next and previous the new node.
        WeakNode node = new WeakNode(ref, queue, callback, head, head.previous());
        node.previous().next(node);
        node.next().previous(node);
        ++size;
        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE,
                                      "WeakCache addition, size: " + size);
    }

    public void clear()
    {
        reap();

        WeakNode current = head.next(), next;
        while (current != head)
        {
            current.previous(null);
            next = current.next();
            current.next(null);
            if (current.callback() != null)
            {
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE,
                                              "WeakCache reap: "
                                              + current.callback());
                current.callback().deceased();
            }
            current = next;

        }
        // After the reset to the empty sentinel the queue is drained, so nodes unlinked by this
        // walk are not reaped again later, which would call their callbacks a second time and push
        // size below zero.
        head.previous(head);
        head.next(head);
        size = 0;
        while (queue.poll() != null);
    }

    private void reap()
    {
        WeakNode node;
        while ((node = (WeakNode)queue.poll()) != null)
        {
            node.previous().next(node.next());
            node.next().previous(node.previous());
            node.next(null);
            node.previous(null);
            if (node.callback() != null)
            {
                JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE,
                                              "WeakCache reap: "
                                              + node.callback());
                node.callback().deceased();
            }
            --size;
        }
    }
}
