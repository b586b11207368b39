package com.solrimex.stats.followerteams;

/**
 * Preference keys and the purchase check's server, shared by the activities and fragments.
 */
public class Constant {

    /**
     * "true" in the default preferences when the user logged in with Facebook.
     */
    public static final String LOGIN_VIA_PREF = "login_via_facebook";

    /**
     * "true" in the default preferences once a purchase is verified.
     */
    public static final String PREMIUM_MEMBER_PREF = "premium_member_is_active";

    /**
     * Base URL of the purchase check, on this machine.
     */
    public static final String API_HTTP = "http://localhost:18080/";
}
