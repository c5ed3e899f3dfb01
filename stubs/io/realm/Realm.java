/*
 * Stand-in for Realm (io.realm), whose native storage engine can't load on the JVM: a small
 * in-memory object store holding one list per class for the life of the process. Objects are kept
 * as given (no copies), so changes made to them are seen by every reader; transactions need no undo.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm
{
    private static Realm defaultInstance;

    private final Map<Class<?>, List<RealmObject>> m_Tables = new HashMap<>();

    public static void init(Context context)
    {
    }

    public static synchronized Realm getDefaultInstance()
    {
        if (defaultInstance == null)
        {
            defaultInstance = new Realm();
        }
        return defaultInstance;
    }

    public void beginTransaction()
    {
    }

    public void commitTransaction()
    {
    }

    public <E extends RealmObject> E copyToRealm(E object)
    {
        table(object.getClass()).add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz)
    {
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz)
    {
        return new RealmQuery<>(table(clazz));
    }

    /** The list of one class; it is never replaced, so results built on it stay live. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> table(Class<?> clazz)
    {
        List<RealmObject> list = m_Tables.get(clazz);
        if (list == null)
        {
            list = new ArrayList<>();
            m_Tables.put(clazz, list);
        }
        return (List<E>) list;
    }
}
