package io.realm;

/**
 * Accessor pairs through which a Realm proxy reads and writes each field of the timeline model.
 * The int and boolean fields are primitives, so they can never hold null.
 */
public interface StTimeLineRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public int realmGet$favoriteCount();
    public void realmSet$favoriteCount(int value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$timelineId();
    public void realmSet$timelineId(int value);
    public String realmGet$bodyOverview();
    public void realmSet$bodyOverview(String value);
    public String realmGet$lastModified();
    public void realmSet$lastModified(String value);
    public boolean realmGet$hasFavorite();
    public void realmSet$hasFavorite(boolean value);
}
