/*
 * Declares a get and set pair for each of the menu row's nine fields. Activity_Main reads sid,
 * moduleId, moduleType, menuTitle and url through them. A row's sid is matched against the id of
 * the click records.
 */
package io.realm;

/**
 * Accessor pairs through which a Realm proxy reads and writes each field of the menu model.
 */
public interface StMenuRealmProxyInterface {
    public int realmGet$sid();
    public void realmSet$sid(int value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$moduleId();
    public void realmSet$moduleId(String value);
    public String realmGet$moduleType();
    public void realmSet$moduleType(String value);
    public String realmGet$menuTitle();
    public void realmSet$menuTitle(String value);
    public String realmGet$lastModified();
    public void realmSet$lastModified(String value);
}
