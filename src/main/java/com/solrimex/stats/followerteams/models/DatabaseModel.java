/*
 * Holds one user record's four text values, each readable and writable through plain accessors or
 * directly.
 */
package com.solrimex.stats.followerteams.models;

public class DatabaseModel {
    /**
     * Each stays null until set, since no constructor assigns them.
     */
    public String ProfilePicture, Username, Fullname, Userid;

    public String getFull_name() {
        return Fullname;
    }

    public String getProfilePicture() {
        return ProfilePicture;
    }

    public String getUserid() {
        return Userid;
    }

    public String getUsername() {
        return Username;
    }

    /**
     * Writes the Fullname field that getFull_name reads.
     */
    public void setFull_name(String full_name) {
        this.Fullname = full_name;
    }

    public void setProfilePicture(String profile_picture) {
        this.ProfilePicture = profile_picture;
    }

    public void setUserid(String userid) {
        this.Userid = userid;
    }

    public void setUsername(String username) {
        this.Username = username;
    }
}
