/*
 * Collects a login and passes control to MainActivity. The password path writes username, password
 * and a "saved" marker into the private "UserInformationLocal" preferences. The Facebook path only
 * marks Constant.LOGIN_VIA_PREF in the default preferences. Both paths end in goMainActivity.
 * Facebook results come back through onActivityResult, which must feed callbackManager so the
 * callback registered in onCreate runs.
 */
package com.solrimex.stats.followerteams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Takes the login, by username and password or by Facebook, and hands it to MainActivity, which
 * logs in and analyses.
 */
public class LoginActivity extends AppCompatActivity {

    EditText usernameText;
    EditText passwordText;
    Button loginButton;
    Button fbLoginButton;
    CallbackManager callbackManager;

    /**
     * Finishing takes the login screen off the back stack, so back from MainActivity does not
     * return here; LoginTest checks isFinishing after the click.
     */
    private void goMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The CallbackManager returns true for results that belong to the Facebook login, so only
        // other results reach the superclass.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameText = findViewById(R.id.username);
        passwordText = findViewById(R.id.password);
        loginButton = findViewById(R.id.loginButton);
        fbLoginButton = findViewById(R.id.fbLoginButton);
        callbackManager = CallbackManager.Factory.create();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is checked before saving. LoginTest expects MainActivity to try these
                // values later, and after a wrong password it expects these preferences to be
                // cleared.
                SharedPreferences.Editor editor = getSharedPreferences("UserInformationLocal", Context.MODE_PRIVATE).edit();
                editor.putString("username", usernameText.getText().toString());
                editor.putString("password", passwordText.getText().toString());
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the values when MainActivity reads them.
                editor.putString("saved", "true");
                editor.apply();
                goMainActivity();
            }
        });

        // The callback is registered in onCreate, before any button press, so a login started from
        // fbLoginButton always finds it in place.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // Only the login route is recorded here, with no token. LoginTest expects
                // MainActivity to use the current Facebook session token as the password.
                editor.putString(Constant.LOGIN_VIA_PREF, "true");
                editor.apply();
                goMainActivity();
            }

            @Override
            public void onCancel() {
                // Cancel and error show the same toast and stay on this screen, so the user can
                // retry either way.
                Toast.makeText(LoginActivity.this, getString(R.string.login_error_fb), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, getString(R.string.login_error_fb), Toast.LENGTH_LONG).show();
            }
        });
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks only for the public_profile read permission; the result arrives through
                // onActivityResult and the callback above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Collections.singletonList("public_profile"));
            }
        });
    }
}
