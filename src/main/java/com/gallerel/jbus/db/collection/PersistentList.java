package com.gallerel.jbus.db.collection;

import com.gallerel.jbus.db.DatabaseException;
import com.gallerel.jbus.db.DatabaseManager;
import com.gallerel.jbus.db.DatabaseMessages;
import com.gallerel.jbus.util.JBusLogging;
import com.sleepycat.bdb.collection.StoredList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Standard List implementation on top of the Berkeley DB.
 * Simply, a delegation to a StoredList.
 */
public class PersistentList extends PersistentContainer implements List {

    /**
     * Field initializers run after the super constructor returns, so openDatabase has already set
     * dataStore, valueBinding and environment. environment.isMaster() is passed as the list's
     * write-allowed flag until the next reopen.
     */
    StoredList slist = new StoredList(dataStore, valueBinding, environment.isMaster());

    /**
     * PersistentList - for DataHandler based collection
     */
    public PersistentList(String name,
                          DatabaseManager manager,
                          DataHandler value)
        throws DatabaseException {
        // The cast selects the DataHandler constructor. The null key makes this a RECNO list.
        super(name, manager, (DataHandler) null, value);
        container = slist;
    }

    /**
     * PersistentList - for serialized value based
     * collection
     */
    PersistentList(String name,
                   DatabaseManager manager,
                   Class value)
        throws DatabaseException {

        // The cast selects the Class constructor. The null key makes this a RECNO list.
        super(name, manager, (Class) null, value);
        container = slist;
    }

    /**
     * Inserts the specified element at the specified position in this list
     */
    public void add(int index, Object element) {
        try {
            // Every operation first applies a pending reopen, so it never runs against a closed
            // store.
            reopenDatabase();
            // Elements at and after index shift up by one because of DB_RENUMBER.
            slist.add(index, element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Adds the specified object to this list
     */
    public boolean add(Object element) {
        try {
            reopenDatabase();
            return slist.add(element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Adds the objects in the specified collection to this list at
     * the specified location
     */
    public boolean addAll(int atIndex,
                          Collection c) {
        try {
            reopenDatabase();
            return slist.addAll(atIndex, c);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns true if this list contains the specified element
     */
    public boolean contains(Object element) {
        try {
            reopenDatabase();
            return slist.contains(element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns the element at the specified position in this list
     */
    public Object get(int index) {
        try {
            reopenDatabase();
            return slist.get(index);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns the index in this list of the first occurrence of the
     * specified element, or -1 if this list does not contain this element
     */
    public int indexOf(Object element) {
        try {
            reopenDatabase();
            return slist.indexOf(element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns the index in this list of the last occurrence of the
     * specified element, or -1 if this list does not contain this element
     */
    public int lastIndexOf(Object element) {
        try {
            reopenDatabase();
            return slist.lastIndexOf(element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a list iterator of the elements in this list
     */
    public ListIterator listIterator() {
        try {
            reopenDatabase();
            // The returned iterator is bound to the current slist. A later reopen replaces slist,
            // but the iterator keeps referring to the old store.
            return slist.listIterator();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a list iterator of the elements in this list (in proper
     * sequence), starting at the specified position in this list
     */
    public ListIterator listIterator(int index) {
        try {
            reopenDatabase();
            return slist.listIterator(index);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Removes the element at the specified position in this list
     */
    public Object remove(int index) {
        try {
            reopenDatabase();
            // Elements after index shift down by one.
            return slist.remove(index);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Removes the first occurrence in this list of the specified element
     */
    public boolean remove(Object element) {
        try {
            reopenDatabase();
            return slist.remove(element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Replaces the element at the specified position in this list
     */
    public Object set(int index, Object element) {
        try {
            reopenDatabase();
            return slist.set(index, element);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns an array containing all of the elements in this list
     */
    public Object[] toArray() {
        try {
            reopenDatabase();
            return slist.toArray();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Adds all the objects in the specified collections
     */
    public boolean addAll(Collection c) {
        try {
            reopenDatabase();
            return slist.addAll(c);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns true if this list contains all of the elements of the
     * specified collection
     */
    public boolean containsAll(Collection c) {
        try {
            reopenDatabase();
            return slist.containsAll(c);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Remove all the objects in the specified collections from this list
     */
    public boolean removeAll(Collection c) {
        try {
            reopenDatabase();
            return slist.removeAll(c);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Retain only those objects possessed by both this list and the
     * collection parameter
     */
    public boolean retainAll(Collection c) {
        try {
            reopenDatabase();
            return slist.retainAll(c);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Return an iterator over all the elements in the list
     */
    public Iterator iterator() {
        try {
            reopenDatabase();
            return slist.iterator();
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Returns a view of the portion of this list between the specified
     * fromIndex, inclusive, and toIndex, exclusive
     */
    public List subList(int fromIndex, int toIndex) {
        try {
            reopenDatabase();
            // The sublist is a view of the current slist. After a reopen it still refers to the
            // old store.
            return slist.subList(fromIndex, toIndex);
        } catch (Exception e) {
            throw convertException(e);
        }
    }


    /**
     * Returns an array containing all of the elements in this list
     */
    public Object[] toArray(Object[] a) {
        try {
            reopenDatabase();
            return slist.toArray(a);
        } catch (Exception e) {
            throw convertException(e);
        }
    }

    /**
     * Synchronized so two threads seeing reopendb do not both close and open. The order is close,
     * open, then a new StoredList over the new dataStore. The flag is cleared last, so a failed
     * open leaves it set and the next call tries again.
     */
    synchronized void reopenDatabase()
        throws DatabaseException {
        if (reopendb) {
            close();
            openDatabase();
            environment.addDatabase(dbname, this);
            slist = new StoredList(dataStore, valueBinding, environment.isMaster());
            container = slist;
            reopendb = false;
            JBusLogging.traceLog(
                DatabaseMessages.DB_REOPEN_SUCCESSFUL
                    .getLocalMessage(new Object[] {dbname})
            );
        }
    }
}
