/*
 * Stand-in for Realm's class schema (io.realm.RealmObjectSchema): holds the fields it is given,
 * each with its type (a Class, or the schema of the object or list it refers to).
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema
{
    private final Map<String, Object> m_Fields = new LinkedHashMap<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes)
    {
        m_Fields.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema)
    {
        m_Fields.put(fieldName, objectSchema);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema)
    {
        m_Fields.put(fieldName, objectSchema);
        return this;
    }
}
