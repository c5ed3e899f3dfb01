package io.realm;

/**
 * Accessor pairs through which a Realm proxy reads and writes each field of the timeline entry
 * model.
 */
public interface StTimeLineDetailRealmProxyInterface {
    public int realmGet$timelineId();
    public void realmSet$timelineId(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$body();
    public void realmSet$body(String value);
    public boolean realmGet$hasFavorite();
    public void realmSet$hasFavorite(boolean value);
    public int realmGet$favoriteCount();
    public void realmSet$favoriteCount(int value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$lastModified();
    public void realmSet$lastModified(String value);
}
