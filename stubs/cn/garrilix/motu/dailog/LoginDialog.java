/*
 * Stand-in for the sign-in dialog of the maker's account library: there is no account server, so
 * its sign-in button just marks the user signed in.
 */
package cn.garrilix.motu.dailog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.garrilix.motu.login.LoginState;

public class LoginDialog extends DialogFragment {

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Sign in to use the camera")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginState.setLoggedIn(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
