/*
 * Realm model for one menu entry, made of nine public fields. Each field has its own realmGet$ and
 * realmSet$ pair, as StMenuRealmProxyInterface requires, and every accessor only reads or assigns
 * the field. No accessor checks its input, so null Strings are stored as given and an unset sid
 * reads as 0.
 */
package com.midetro.applist.struct;

import io.realm.RealmObject;
import io.realm.StMenuRealmProxyInterface;

public class StMenu extends RealmObject implements StMenuRealmProxyInterface {
    /**
     * A plain int, so a new entry holds 0 until realmSet$sid is called.
     */
    public int sid;
    public String icon;
    public String title;
    public String url;
    public String type;
    public String moduleId;
    public String moduleType;
    public String menuTitle;
    /**
     * Kept as a String; nothing in this class parses it or checks its format.
     */
    public String lastModified;

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$lastModified() {
        return lastModified;
    }

    @Override
    public String realmGet$menuTitle() {
        return menuTitle;
    }

    @Override
    public String realmGet$moduleId() {
        return moduleId;
    }

    @Override
    public String realmGet$moduleType() {
        return moduleType;
    }

    @Override
    public int realmGet$sid() {
        return sid;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    /**
     * Setters store whatever reference they get, null included, with no trimming or validation.
     */
    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$lastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void realmSet$menuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }

    @Override
    public void realmSet$moduleId(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public void realmSet$moduleType(String moduleType) {
        this.moduleType = moduleType;
    }

    @Override
    public void realmSet$sid(int sid) {
        this.sid = sid;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
