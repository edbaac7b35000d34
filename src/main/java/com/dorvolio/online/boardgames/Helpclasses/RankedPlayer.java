/*
 * Stores one ranked entry: a name, points and a country. Both constructors first set name and
 * country to empty strings, and points starts at 0. The three-argument constructor then replaces
 * all three with its arguments, so passing null gives null rather than an empty string.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class RankedPlayer implements Serializable {
    private String country;
    private String name;
    private int points;

    public RankedPlayer() {
        this.country = "";
        this.name = "";
    }

    public final String getCountry() {
        return this.country;
    }

    public final String getName() {
        return this.name;
    }

    public final int getPoints() {
        return this.points;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    public RankedPlayer(String name, int points, String country) {
        // These empty-string assignments are overwritten just below, so only the arguments remain.
        this.country = "";
        this.name = "";
        this.name = name;
        this.points = points;
        this.country = country;
    }
}
