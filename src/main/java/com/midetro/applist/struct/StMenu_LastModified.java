/*
 * Realm model pairing an int id with a clickTime string, with one realmGet$/realmSet$ pair per
 * field that only reads or assigns it.
 */
package com.midetro.applist.struct;

import io.realm.RealmObject;
import io.realm.StMenu_LastModifiedRealmProxyInterface;

public class StMenu_LastModified extends RealmObject implements StMenu_LastModifiedRealmProxyInterface {
    public int id;
    /**
     * Stored as a String whose format is neither enforced nor parsed here.
     */
    public String clickTime;

    @Override
    public String realmGet$clickTime() {
        return clickTime;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$clickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }
}
