/*
 * Stand-in for Realm's results (io.realm.RealmResults): a live, read-only view of the stored list of
 * one class, so a list adapter built on it sees objects added later.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E>
{
    private final List<E> m_Table;

    RealmResults(List<E> table)
    {
        m_Table = table;
    }

    @Override
    public E get(int index)
    {
        return m_Table.get(index);
    }

    @Override
    public int size()
    {
        return m_Table.size();
    }
}
