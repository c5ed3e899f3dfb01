/*
 * Declares a realmGet$ and realmSet$ pair for each of nine profile fields, so callers read and
 * write every field through this interface without naming the implementing class.
 */
package io.realm;

public interface StUserProfileRealmProxyInterface {
    public boolean realmGet$enablePush();
    public void realmSet$enablePush(boolean value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    /**
     * birthday is a String, not a date type, so its format is set by whoever writes it.
     */
    public String realmGet$birthday();
    public void realmSet$birthday(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public String realmGet$parentMemberId();
    public void realmSet$parentMemberId(String value);
    public int realmGet$point();
    public void realmSet$point(int value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    /**
     * sex is a plain int, and the interface puts no range on it.
     */
    public int realmGet$sex();
    public void realmSet$sex(int value);
    /**
     * questinolist is typed as a single String, even though its name suggests a list.
     */
    public String realmGet$questinolist();
    public void realmSet$questinolist(String value);
}
