/*
 * Stand-in for the sign-in state of the maker's account library: there is no account server. The
 * user counts as signed in once the sign-in dialog's button was pressed (kept in preferences).
 */
package cn.garrilix.motu.login;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class LoginState {

    public static boolean isLoggedIn() {
        return prefs().getBoolean("logged_in", false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("logged_in", loggedIn).apply();
    }

    /** The library takes no context, so it reads the process's application from the platform. */
    private static SharedPreferences prefs() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("motu_login", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
