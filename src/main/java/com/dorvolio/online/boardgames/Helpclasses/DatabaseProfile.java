/*
 * Stores a profile with a username, a country and a list of friend-request strings. The
 * no-argument constructor leaves every field null. The two-argument constructor starts the list
 * empty, so callers can add to it straight away.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public final class DatabaseProfile implements Serializable {
    private String country;
    private ArrayList<String> friendRequestsList;
    /**
     * This field is public, unlike the others, so it can be changed without going through
     * setUsername.
     */
    public String username;

    public DatabaseProfile() {
    }

    public final String getCountry() {
        return this.country;
    }

    public final ArrayList<String> getFriendRequestsList() {
        // Returns the stored list itself, so changes the caller makes to it change this profile.
        return this.friendRequestsList;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setFriendRequestsList(ArrayList<String> friendRequestsList) {
        this.friendRequestsList = friendRequestsList;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public DatabaseProfile(String username, String country) {
        this.username = username;
        this.friendRequestsList = new ArrayList<>();
        this.country = country;
    }
}
