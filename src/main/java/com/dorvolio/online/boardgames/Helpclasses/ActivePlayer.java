/*
 * Holds one player's data: user id, points, avatar, country, level, optional extra data and an
 * Update. The no-argument constructor fills in defaults (user "Guest", 950 points, avatar
 * "default", country "US", level 1), so an object built empty still has usable values. The
 * six-argument constructor writes the same defaults and then overwrites all six with its
 * arguments. The eight-argument constructor uses a bitmask to choose defaults and then delegates.
 * @Keep stops code shrinkers from removing or renaming the class and its members.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ActivePlayer implements Serializable {
    private String avatar;
    private String country;
    /**
     * No constructor gives this a default, so it is null unless passed in or set.
     */
    private String extraData;
    private int level;
    private int points;
    /**
     * No constructor sets this, so it stays null until setUpdate is called.
     */
    private Update update;
    private String userId;

    public ActivePlayer() {
        this.points = 950;
        this.userId = "Guest";
        this.avatar = "default";
        this.country = "US";
        this.level = 1;
    }

    public final String getAvatar() {
        return this.avatar;
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getExtraData() {
        return this.extraData;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getPoints() {
        return this.points;
    }

    public final Update getUpdate() {
        return this.update;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    public final void setUpdate(Update update) {
        this.update = update;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public ActivePlayer(String userId, int points, String avatar, String country, int level, String extraData) {
        // The defaults are written first and then replaced by every argument. A null argument
        // therefore overrides the default: a null userId gives null, not "Guest".
        this.points = 950;
        this.userId = "Guest";
        this.avatar = "default";
        this.country = "US";
        this.level = 1;
        this.userId = userId;
        this.points = points;
        this.country = country;
        this.avatar = avatar;
        this.level = level;
        this.extraData = extraData;
    }

    public ActivePlayer(String userId, int points, String avatar, String country, int level, String extraData, int mask, DefaultConstructorMarker defaultMarker) {
        // Bit 32 of mask marks the sixth parameter as omitted, which makes extraData null; for
        // example, mask 32 with extraData "x" still gives null. The other bits and defaultMarker
        // are not read.
        this(userId, points, avatar, country, level, (mask & 32) != 0 ? null : extraData);
    }
}
