package io.realm;

/**
 * Accessor pairs through which a Realm proxy reads and writes each field of a menu click record.
 */
public interface StMenu_LastModifiedRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$clickTime();
    public void realmSet$clickTime(String value);
}
