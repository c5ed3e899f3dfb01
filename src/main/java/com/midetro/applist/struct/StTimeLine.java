/*
 * Realm model for one entry in a timeline list. It holds eight fields: an id, timelineId, title, a
 * body excerpt, a favorite flag, the favorite count, an image URL and lastModified. Each field has
 * a realmGet$/realmSet$ pair that only reads or assigns it, with no validation. As a result,
 * favoriteCount can be set negative and any String can be null.
 */
package com.midetro.applist.struct;

import io.realm.RealmObject;
import io.realm.StTimeLineRealmProxyInterface;

public class StTimeLine extends RealmObject implements StTimeLineRealmProxyInterface {

    /**
     * timelineId : 타임라인 코드
     * title : 타임라인 제목
     * bodyOverview : 본문 일부
     * hasFavorite : 좋아요 여부
     * favoriteCount : 좋아요 갯수
     * imageUrl : 이미지 파일 URL
     */

    public int id;
    /**
     * Kept apart from id; neither field is marked as a primary key here, and nothing in the class
     * ties the two together.
     */
    public int timelineId;
    public String title;
    public String bodyOverview;
    /**
     * hasFavorite and favoriteCount are set independently, and nothing here keeps the count in
     * step with the flag.
     */
    public boolean hasFavorite;
    public int favoriteCount;
    public String imageUrl;
    /**
     * Absent from the field notes above; it is a String whose format this class never checks.
     */
    public String lastModified;

    @Override
    public String realmGet$bodyOverview() {
        return bodyOverview;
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
    public int realmGet$id() {
        return id;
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
    public void realmSet$bodyOverview(String bodyOverview) {
        this.bodyOverview = bodyOverview;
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
    public void realmSet$id(int id) {
        this.id = id;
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
