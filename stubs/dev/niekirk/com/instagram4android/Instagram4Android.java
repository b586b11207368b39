/*
 * Replacement for the Instagram4Android client library, which no registry serves and whose
 * server can't be reached here. It logs in against the accounts of a local account file
 * (InstagramAccounts) and answers each request from that file's data.
 */
package dev.niekirk.com.instagram4android;

import dev.niekirk.com.instagram4android.requests.InstagramRequest;

import org.json.JSONObject;

import java.io.IOException;

public class Instagram4Android {

    private final String username;
    private final String password;
    private String accountFile;
    private long userId;
    private boolean loggedIn = false;

    private Instagram4Android(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Picks the account file: the system property instagram4android.data, else stubs/instagram.json.
     */
    public void setup() {
        accountFile = System.getProperty("instagram4android.data", "stubs/instagram.json");
    }

    public void login() throws IOException {
        logIn("username", username, "password");
    }

    /**
     * Facebook login: the password given is the Facebook token of the account.
     */
    public void loginFb() throws IOException {
        logIn(null, null, "fb_token");
    }

    private void logIn(String nameKey, String name, String secretKey) throws IOException {
        synchronized (InstagramAccounts.class) {
            for (JSONObject account : InstagramAccounts.read(accountFile).all()) {
                if ((nameKey == null || account.optString(nameKey).equals(name))
                        && !account.optString(secretKey).isEmpty() && account.optString(secretKey).equals(password)) {
                    userId = account.optLong("pk");
                    loggedIn = true;
                    return;
                }
            }
        }
        throw new IOException("Login failed for " + (name == null ? "Facebook token" : name));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        if (!loggedIn) {
            throw new IOException("Not logged in");
        }
        synchronized (InstagramAccounts.class) {
            return request.execute(InstagramAccounts.read(accountFile), userId);
        }
    }

    public static class Builder {
        private String username;
        private String password;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Instagram4Android build() {
            return new Instagram4Android(username, password);
        }
    }
}
