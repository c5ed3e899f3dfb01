/*
 * Stand-in for Realm's untyped store used during migrations (io.realm.DynamicRealm): it only holds
 * a schema.
 */
package io.realm;

public class DynamicRealm
{
    private final RealmSchema m_Schema = new RealmSchema();

    public RealmSchema getSchema()
    {
        return m_Schema;
    }
}
