/*
 * Realm model for the full form of one timeline entry. It is identified only by timelineId, with
 * no separate id field, and it holds the complete body where StTimeLine holds only an excerpt.
 * Each of its seven fields has a realmGet$/realmSet$ pair that only reads or assigns it. Because
 * no accessor validates input, null Strings and negative counts are stored as given.
 */
package com.midetro.applist.struct;

import io.realm.RealmObject;
import io.realm.StTimeLineDetailRealmProxyInterface;

public class StTimeLineDetail extends RealmObject implements StTimeLineDetailRealmProxyInterface {


    /**
     * timelineId : 타임라인 코드
     * title : 타임라인 제목
     * body : 본문
     * hasFavorite : 좋아요 여부
     * favoriteCount : 좋아요 갯수
     * imageUrl: 이미지 파일 URL
     */

    public int timelineId;
    public String title;
    public String body;
    /**
     * As in StTimeLine, the flag and favoriteCount are stored separately, and nothing here keeps
     * them consistent.
     */
    public boolean hasFavorite;
    public int favoriteCount;
    public String imageUrl;
    /**
     * Not covered by the field notes above; it is a String whose format is not checked here.
     */
    public String lastModified;

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public int realmGet$favoriteCount() {
        return favoriteCount;
    }

    @Override
    public boolean realmGet$hasFavorite() {
        return hasFavorite;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$lastModified() {
        return lastModified;
    }

    @Override
    public int realmGet$timelineId() {
        return timelineId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$favoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    @Override
    public void realmSet$hasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$lastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void realmSet$timelineId(int timelineId) {
        this.timelineId = timelineId;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
