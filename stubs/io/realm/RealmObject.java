/*
 * Stand-in for Realm (io.realm), whose native storage engine can't load on the JVM: base class of
 * the objects kept in the in-memory store (see Realm).
 */
package io.realm;

public abstract class RealmObject
{
}
