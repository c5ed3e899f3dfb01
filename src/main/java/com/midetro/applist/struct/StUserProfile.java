/*
 * Realm model for a user profile with nine fields, each reached through a realmGet$/realmSet$ pair
 * that only reads or assigns it. The constructor goes through the setters rather than the fields,
 * so starting values take the same path as later updates. The setters accept null, so the non-null
 * starting values hold only until a caller passes null.
 */
package com.midetro.applist.struct;

import io.realm.RealmObject;
import io.realm.StUserProfileRealmProxyInterface;

/**
 * Realm-backed user profile. The constructor fills every String with "" and the ints
 * with 0, so the listed fields start non-null.
 */
public class StUserProfile extends RealmObject implements StUserProfileRealmProxyInterface {

    public String memberId;
    /**
     * nickname : 닉네임
     * memberId : 앱 사용자 서비스 아이디
     * image : 멤버 프로필 이미지
     * sex : 성별
     * birthday : 생년월일
     * enablePush : 푸시 수신 여부
     * parentMemberId: 추천인 아이디
     * questinolist: 질문 대답을 담는 곳
     * point: 포인트
     */
    public String nickname;
    public String image;
    /**
     * Stored as an int code; this class gives its values no meaning, and 0 is the starting value.
     */
    public int sex;
    public String birthday;
    public boolean enablePush;
    public String parentMemberId;
    /**
     * A single String that this class neither parses nor splits; it starts out as an empty string.
     */
    public String questinolist;
    /**
     * No range is checked, so negative values are stored as given.
     */
    public int point;

    /**
     * enablePush is the only field the constructor does not set, so it starts at the Java default
     * of false. sex and point are set to 0 explicitly even though 0 is already their default.
     */
    public StUserProfile() {
        realmSet$nickname("");
        realmSet$memberId("");
        realmSet$image("");
        realmSet$sex(0);
        realmSet$birthday("");
        realmSet$parentMemberId("");
        realmSet$questinolist("");
        realmSet$point(0);
    }

    @Override
    public String realmGet$birthday() {
        return birthday;
    }

    @Override
    public boolean realmGet$enablePush() {
        return enablePush;
    }

    @Override
    public String realmGet$image() {
        return image;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public String realmGet$parentMemberId() {
        return parentMemberId;
    }

    @Override
    public int realmGet$point() {
        return point;
    }

    @Override
    public String realmGet$questinolist() {
        return questinolist;
    }

    @Override
    public int realmGet$sex() {
        return sex;
    }

    @Override
    public void realmSet$birthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$enablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void realmSet$parentMemberId(String parentMemberId) {
        this.parentMemberId = parentMemberId;
    }

    @Override
    public void realmSet$point(int point) {
        this.point = point;
    }

    @Override
    public void realmSet$questinolist(String questinolist) {
        this.questinolist = questinolist;
    }

    @Override
    public void realmSet$sex(int sex) {
        this.sex = sex;
    }
}
