/*
 * Stand-in for Realm's schema (io.realm.RealmSchema): the class schemas by name.
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema
{
    private final Map<String, RealmObjectSchema> m_Classes = new HashMap<>();

    public RealmObjectSchema create(String className)
    {
        RealmObjectSchema schema = new RealmObjectSchema();
        // A repeated name replaces the schema; Realm throws instead.
        m_Classes.put(className, schema);
        return schema;
    }

    public RealmObjectSchema get(String className)
    {
        return m_Classes.get(className);
    }
}
