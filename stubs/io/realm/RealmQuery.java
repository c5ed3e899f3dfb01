/*
 * Stand-in for Realm's query (io.realm.RealmQuery): every stored object of one class.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject>
{
    private final List<E> m_Table;

    RealmQuery(List<E> table)
    {
        m_Table = table;
    }

    public RealmResults<E> findAll()
    {
        return new RealmResults<>(m_Table);
    }

    public E findFirst()
    {
        return m_Table.isEmpty() ? null : m_Table.get(0);
    }
}
