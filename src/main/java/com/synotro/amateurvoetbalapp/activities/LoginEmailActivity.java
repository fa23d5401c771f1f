/*
 * Lets a user register or sign in with an e-mail address and an optional nickname, then opens
 * TeamSetupActivity and closes itself. The buttons call attemptLogin, which validates the fields
 * and hands off to registerUser or signInUser; both send a User built by getLoginUser, and that
 * User carries the token from mSession. A 403 reply goes to refreshSession, which retries the same
 * call with a new session. If the server does not know the session, registerDevice obtains one
 * first and then retries. One shared progress dialog stays up through this chain until a final
 * branch or onStop hides it, and a separate dialog handles account recovery.
 */
package com.synotro.amateurvoetbalapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Device;
import com.synotro.amateurvoetbalapp.api.model.Session;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.net.dao.AppUserDAO;
import com.synotro.amateurvoetbalapp.net.dao.DeviceDAO;
import com.synotro.amateurvoetbalapp.net.dao.SessionDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmailActivity extends Activity {

    /**
     * Preferences file that this class reads the session, club colours, device identifiers and
     * team from, and that receives the serialized user after a successful register or sign-in.
     */
    private SharedPreferences mSettings;
    private AutoCompleteTextView mEmailView;
    private EditText mNickNameView;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Holds the token sent with every register or sign-in request; refreshSession and
     * registerDevice replace it, but this class never writes it back to mSettings.
     */
    private Session mSession;
    /**
     * Created lazily by showProgress and reused, so one dialog instance covers a request and all
     * of its retries.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept in a field because the positive-button listener runs after creation and must look up
     * the dialog's inflated edit texts through it.
     */
    private AlertDialog mForgotPasswordAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email_acitivty);
        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);
        mNickNameView = (EditText) findViewById(R.id.nickname);


        // This button registers a new user (attemptLogin(false)); the separate sign-in button
        // below calls attemptLogin(true).
        Button registerButton = (Button) findViewById(R.id.email_sign_in_button);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin(false);
            }
        });

        Button signInButton = (Button) findViewById(R.id.activity_login_email_button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(true);
            }
        });

        Button recoverAccount = (Button) findViewById(R.id.activity_login_email_button_account);
        recoverAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                recoverAccount();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        mSettings = getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
        // Read once on create; later session changes live only in the field.
        mSession = new Gson().fromJson(mSettings.getString("com.synotro.amateurvoetbalapp.session", ""), Session.class);

        try {
            // Primary colour is the background of the register and recover buttons, with secondary
            // as their text; the sign-in button swaps the two. If the stored JSON fails to parse,
            // the action bar and buttons keep their layout defaults.
            JSONObject clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            final ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            ActionbarConfig.AvaActionBar(this, clubSettings.getPrimaryAppColor(), clubSettings.getSecondaryAppColor(), "Sign in", true);
            registerButton.setBackgroundColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
            registerButton.setTextColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
            signInButton.setBackgroundColor(Color.parseColor(clubSettings.getSecondaryAppColor()));
            signInButton.setTextColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
            recoverAccount.setBackgroundColor(Color.parseColor(clubSettings.getPrimaryAppColor()));
            recoverAccount.setTextColor(Color.parseColor(clubSettings.getSecondaryAppColor()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void recoverAccount() {
        LayoutInflater inflater = getLayoutInflater();

        // Non-cancelable, so the user leaves it only through its positive button.
        mForgotPasswordAlertDialog = new AlertDialog.Builder(LoginEmailActivity.this)
                .setView(inflater.inflate(R.layout.dialog_forgot_password, null))
                .setPositiveButton("Verzenden", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                EditText nickName = (EditText) mForgotPasswordAlertDialog
                                        .findViewById(R.id.forgot_password_nickname_edit_text);
                                EditText email = (EditText) mForgotPasswordAlertDialog
                                        .findViewById(R.id.forgot_password_email_address_edit_text);

                                // Exactly one of nickname or e-mail address must be filled in
                                if ((TextUtils.isEmpty(nickName.getText().toString()) && StringUtils.isEmpty(email.getText().toString()) ||
                                        (!TextUtils.isEmpty(nickName.getText().toString()) && !StringUtils.isEmpty(email.getText().toString())))) {
                                    showAlertDialog(null, "Vul of een nickname of een e-mailadres in.", "OK", null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null);
                                    return;
                                } else {
                                    // A local progress dialog, separate from mProgressDialog, so
                                    // account recovery never touches the login progress state;
                                    // non-cancelable so the user waits for the reply.
                                    final ProgressDialog progressDialog = new ProgressDialog(LoginEmailActivity.this);
                                    progressDialog.setMessage("");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    AppUserDAO userProvider = new AppUserDAO(LoginEmailActivity.this);
                                    // Both texts are passed as they are, so the one left blank
                                    // arrives as an empty string.
                                    userProvider.retrieveAppUser(((EditText) mForgotPasswordAlertDialog.findViewById(R.id.forgot_password_nickname_edit_text)).getText().toString(),
                                            ((EditText) mForgotPasswordAlertDialog.findViewById(R.id.forgot_password_email_address_edit_text)).getText().toString(),
                                            new ResponseHandler<JSONObject>() {
                                                @Override
                                                public void responseReceived(JSONObject item, int code) {
                                                    super.responseReceived(item, code);
                                                    dialog.dismiss();
                                                    progressDialog.dismiss();
                                                    // Only 200 counts as found; every other code shows
                                                    // the not-found message.
                                                    if (code == 200) {
                                                        showAlertDialog(null, "We hebben je accountgegevens gevonden en naar je verzonden (controleer ook je spamfolder).", "OK", null, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }, null);
                                                    } else {
                                                        showAlertDialog(null, "We hebben je accountgegevens niet kunnen vinden.", "OK", null, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }, null);
                                                    }
                                                }
                                            });
                                    return;
                                }
                            }
                        }
                ).setCancelable(false).create();

        mForgotPasswordAlertDialog.show();
    }

    /**
     * Returns the shown dialog so a caller could dismiss it later; the callers in this class
     * ignore it.
     */
    private AlertDialog showAlertDialog(String title, String message, String positiveText, String
            negativeText, DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener
                                                negativeButtonListener) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveButtonListener).setNegativeButton(negativeText, negativeButtonListener).create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Looks up the user by the login User (e-mail, nickname, session token) with the public API
     * key. The progress dialog stays up through the 403 path because refreshSession retries this
     * method, which shows it again with the same title.
     */
    private void signInUser() {
        showProgress(true, getString(R.string.global_login_title));
        AppUserDAO appUserDAO = new AppUserDAO(this);
        appUserDAO.getAppUserByEmailAddress(getString(R.string.public_api_key), getLoginUser(), new ResponseHandler<User>() {
            @Override
            public void responseReceived(final User item, int code) {
                super.responseReceived(item, code);
                switch (code) {
                    case 200:
                        // commit() writes synchronously, so the stored user is in place before
                        // TeamSetupActivity starts.
                        mSettings.edit().putString("com.synotro.amateurvoetbalapp.user", new Gson().toJson(item, User.class)).commit();
                        Intent intent = new Intent(LoginEmailActivity.this, TeamSetupActivity.class);
                        startActivityForResult(intent, 0);
                        // The caller receives RESULT_CANCELED even on success; success shows only
                        // as the stored user and the started TeamSetupActivity.
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    case 403:
                        refreshSession(false);
                        break;
                    // 404 means no account matches the entered combination.
                    case 404:
                        showProgress(false, null);
                        showDialog(getString(R.string.activity_loginemail_dialog_incorect_combo_text));
                        break;
                    default:
                        showProgress(false, null);
                        showDialog(getString(R.string.global_error_text));
                        break;
                }
            }
        });
    }

    /**
     * Built fresh on every call, so a retry after a session change sends the new token and
     * whatever the fields hold at that moment; mSession must be non-null here.
     */
    private User getLoginUser() {
        User user = new User();
        user.setEmailAddress(mEmailView.getText().toString());
        user.setNickName(mNickNameView.getText().toString());
        user.setToken(mSession.getToken());

        return user;
    }

    /**
     * Creates the account with the same login User and API key; 409 means the account already
     * exists, and 403 goes through the same refresh-and-retry path as sign-in.
     */
    private void registerUser() {
        showProgress(true, getString(R.string.global_login_title));
        User user = getLoginUser();
        AppUserDAO appUserDAO = new AppUserDAO(this);
        appUserDAO.createAppUser(getString(R.string.public_api_key), user, new ResponseHandler<User>() {
            @Override
            public void responseReceived(final User item, int code) {
                super.responseReceived(item, code);
                Log.d(getClass().getName(), "received code:" + code);
                switch (code) {
                    case 200:
                        mSettings.edit().putString("com.synotro.amateurvoetbalapp.user", new Gson().toJson(item, User.class)).commit();
                        Intent intent = new Intent(LoginEmailActivity.this, TeamSetupActivity.class);
                        // Unlike the sign-in path, this uses plain startActivity; both paths
                        // finish this activity right after.
                        startActivity(intent);

                        Log.d("", "User stored.");
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    case 403:
                        refreshSession(true);
                        break;
                    case 409:
                        showProgress(false, null);
                        showDialog(getString(R.string.activity_loginemail_dialog_already_in_user));
                        break;
                    default:
                        showProgress(false, null);
                        showDialog(getString(R.string.global_error_text));
                        break;
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        showProgress(false, null);
    }

    /**
     * Retries the call that got 403. register picks registerUser() over signInUser(). A 404 means
     * the session is unknown, so a device is registered to get a new one. Any other code ends the
     * attempt with an error dialog, with no retry.
     */
    private void refreshSession(final boolean register) {
        // Sends the current session; on 200 the returned session replaces it before the retry.
        SessionDAO sessionDAO = new SessionDAO(this);
        sessionDAO.refreshSession(mSession, new ResponseHandler<Session>() {
            @Override
            public void responseReceived(Session item, int code) {
                super.responseReceived(item, code);
                if (code == 200) {
                    Log.d(getClass().getName(), "Session refreshed.");
                    // Assigned before the retry because getLoginUser() reads the token from mSession.
                    mSession = item;
                    if (register) {
                        registerUser();
                    } else {
                        signInUser();
                    }
                } else if (code == 404) {
                    Log.d(getClass().getName(), "Session not found. Re-registering device.");
                    // The register flag is passed on so that, once the device has a new session,
                    // the same operation is retried.
                    registerDevice(register);
                } else {
                    Log.d(getClass().getName(), "Session refresh failed.");
                    showProgress(false, null);
                    showDialog(getString(R.string.global_error_text));
                }
            }
        });
    }

    /**
     * Builds a Device from stored values, using empty strings when the unique identifier or push
     * token is missing, and sends it to obtain a new session. The team uid is set only when the
     * stored team JSON is non-empty and parses to a non-null Team; otherwise the device is created
     * without one.
     */
    private void registerDevice(final boolean register) {
        Device device = new Device();

        String uniqueIdentifier = mSettings.getString("com.synotro.amateurvoetbalapp.unique_identifier", "");
        String registrationID = mSettings.getString("com.synotro.amateurvoetbalapp.push_token", "");
        String myTeamJSONString = mSettings.getString("com.synotro.amateurvoetballapp.my.team", "");

        if (!StringUtils.isEmpty(myTeamJSONString)) {
            Team myTeam = new Gson().fromJson(myTeamJSONString, Team.class);
            if (myTeam != null) {
                device.setTeamUid(myTeam.getUid());
            }
        }
        // Push is always marked enabled, even when the stored push token is empty.
        device.setPushEnabled(true);
        device.setToken(registrationID);
        device.setUniqueIdentifier(uniqueIdentifier);

        DeviceDAO deviceDAO = new DeviceDAO(this);
        deviceDAO.createDevice(device, new ResponseHandler<Session>() {
            @Override
            public void responseReceived(Session item, int code) {
                super.responseReceived(item, code);
                // A 200 with a null body counts as failure because the session is needed for the
                // retry.
                if ((item != null) && (code == 200)) {
                    mSession = item;
                    if (register) {
                        registerUser();
                    } else {
                        signInUser();
                    }
                } else {
                    Log.d(getClass().getName(), "Device registration failed.");
                    showProgress(false, null);
                    showDialog(getString(R.string.global_error_text));
                }
            }
        });
    }

    /**
     * Error dialog with a single "Ok" button whose null listener just closes the dialog.
     */
    private void showDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setNegativeButton("Ok", null);
        dialogBuilder.setTitle("Oeps...");
        dialogBuilder.setMessage(message);
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action bar home item closes this activity; the event is still passed to super
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * login true signs in and false registers. Errors are cleared first so old messages don't stay
     * after a fix. The nickname is optional but checked when present; the e-mail is required.
     * Because the e-mail check runs last, it sets focusView last: with nickname "abc" and e-mail
     * "x", both fields show errors and focus goes to the e-mail field. No request is sent while
     * any error is set.
     */
    public void attemptLogin(boolean login) {
        mEmailView.setError(null);
        mNickNameView.setError(null);
        String email = mEmailView.getText().toString();
        String nickname = mNickNameView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (!TextUtils.isEmpty(nickname) && !isNickNameValid(nickname)) {
            mNickNameView.setError(getString(R.string.error_invalid_nickname));
            focusView = mNickNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            if (login) {
                signInUser();
            } else {
                registerUser();
            }
        }
    }

    private boolean isEmailValid(String email) {
        String pattern = "[A-Z0-9a-z._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}";
        return email.matches(pattern);
    }

    private boolean isNickNameValid(String nickname) {
        // More than three characters: "abcd" passes and "abc" is rejected.
        return nickname.length() > 3;
    }

    /**
     * show=false dismisses the dialog even if it was never shown, so the error branches and onStop
     * can call it at any point in the flow.
     */
    public void showProgress(boolean show, String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        if (show) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }
}
