/*
 * Stand-in for Realm's field attributes (io.realm.FieldAttribute).
 */
package io.realm;

public enum FieldAttribute
{
    PRIMARY_KEY
}
