/*
 * Signs a user in to a chosen school. The school comes from a school object or a school string in
 * the launching intent, or, on logout, from the "wizlearn_preference" store, which is then wiped
 * except for its school fields. Pressing login builds a query of the account and URL-encoded
 * password, encrypts it with Authentication, and sends it with the school id and parent flag as an
 * asynchronous GET whose URL DataManager builds. The parsed reply drives validateLogin, which
 * saves the user and opens the menu, opens a registration page, or shows an error, and then
 * restores the login button. Fields set in onCreate are read later by storeUserInfo and
 * clearStore.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.School;
import com.telvivan.wizlearnapp.Utility.Authentication;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LoginActivity extends Activity {

    private String TAG = "LoginActivity";
    /**
     * Stays null only when no school id reached onCreate; requestLogin then falls back to the
     * school text shown on screen.
     */
    private String schoolId = null;
    /**
     * Empty when the school came only as a string; saved with the user in storeUserInfo and kept
     * across logout by clearStore.
     */
    private String schoolPath = null;
    private EditText accountEditText;
    private EditText passwordEditText;
    private TextView schoolText;
    // Buttons UI
    private Button loginButton;
    private ProgressBar loginBtnProgressBar;
    private Button schoolMenuBtn;
    /**
     * Set only from the intent outside the logout path; when null, the stored school name is taken
     * from schoolText instead.
     */
    private School selSchool;
    private boolean isLogout;
    /**
     * When true the parent checkbox is shown; read from the intent, or from preferences on logout.
     */
    private boolean isCorp;
    private CheckBox checkBox;
    /**
     * Mirrors the checkbox through its listener and is saved in storeUserInfo, while the request
     * itself reads checkBox.isChecked() directly.
     */
    private boolean isParent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        // Returns before initViews, so in this case no view is looked up and no listener is
        // attached.
        if (!Utils.hasNetwork(this)) {
            Toast.makeText(this, "Sorry, no network connection !", Toast.LENGTH_LONG).show();
            return;
        }

        isLogout = getIntent().getBooleanExtra("is_logout", false);
        initViews();

        // On logout the school and flags are read back first, so they survive clearStore and the
        // same school stays selected.
        if (isLogout) {
            SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
            isCorp = preferences.getBoolean("is_corp", false);
            schoolId = preferences.getString("school_id", "");
            schoolPath = preferences.getString("school_path", "");
            isParent = preferences.getBoolean("is_parent", false);
            schoolText.setText(preferences.getString("school", ""));
            // Must run after schoolText is set: selSchool is null here, so clearStore re-saves the
            // school name from schoolText.
            clearStore();
        } else {
            isCorp = getIntent().getBooleanExtra("is_corp", false);
            selSchool = getIntent().getParcelableExtra("school");
            if (null != selSchool) {
                schoolId = selSchool.getGroupID();
                schoolPath = selSchool.getPath();
                schoolText.setText(selSchool.getGroupName());
            } else {
                // A school given as a plain string is used as both the id and the shown name, with
                // no path.
                schoolId = getIntent().getStringExtra("schoolStr");
                schoolPath = "";
                schoolText.setText(schoolId);
            }
        }

        if (isCorp) {
            checkBox.setVisibility(View.VISIBLE);
            // Restores the saved parent choice on logout; on the other path isParent starts false.
            checkBox.setChecked(isParent);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isParent = isChecked;
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Login Button Event
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. The button is swapped for the spinner after the
                // asynchronous request is queued, and validateLogin or onFailure swaps it back.
                if (!accountEditText.getText().toString().equals("")
                        && !passwordEditText.getText().toString().equals("")) {
                    loginBtnEvent();
                    loginButton.setVisibility(View.GONE);
                    loginBtnProgressBar.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(LoginActivity.this, "Your account and password cannot be empty", Toast.LENGTH_LONG).show();
                }
            }
        });

        // School Button Event
        schoolMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent schoolSubitIntent = new Intent();
                schoolSubitIntent.setClass(LoginActivity.this, SchoolActivity.class);
                startActivity(schoolSubitIntent);
                // Finishing lets the school picker replace this screen instead of stacking above
                // it.
                finish();
            }
        });
    }

    // Initialize all views
    public void initViews() {
        loginButton = (Button) findViewById(R.id.login_button);
        schoolMenuBtn = (Button) findViewById(R.id.menu_school_sel);
        accountEditText = (EditText) findViewById(R.id.login_account_edit);
        passwordEditText = (EditText) findViewById(R.id.login_password_edit);
        schoolText = (TextView) findViewById(R.id.school_search_box);
        loginBtnProgressBar = (ProgressBar) findViewById(R.id.login_btn_progressbar);
        // The spinner starts hidden and is shown only while a login request is in flight.
        loginBtnProgressBar.setVisibility(View.GONE);
        //is parent
        checkBox = (CheckBox) findViewById(R.id.isparent_checkbox);
    }

    // Login Button Event Method
    public void loginBtnEvent() {
        // Get input value
        String sourceUserPwd = "";
        try {
            // Example: account "s123" and password "a&b" give
            // userid=<Utils.getYYYYMMDD()>|s123&password=a%26b. Encoding keeps special characters
            // in the password from splitting the query; the account is not encoded.
            sourceUserPwd = "userid=" + Utils.getYYYYMMDD() + "|" + accountEditText.getText().toString()
                    + "&password=" + URLEncoder.encode(passwordEditText.getText().toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String key = "YOUR_AES_KEY";
        Authentication encryptObj = new Authentication();
        String encryptPwd = null;
        try {
            encryptPwd = encryptObj.Encrypt(sourceUserPwd, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create http request url and check authentication.
        requestLogin(LoginActivity.this, encryptPwd);
    }

    public void requestLogin(Context c, String encryptPwd) {
        // Falls back to the shown school text when neither the intent nor the preferences supplied
        // an id.
        if (schoolId == null) {
            schoolId = schoolText.getText().toString();
        }

        if (!Utils.hasNetwork(this)) {
            Toast.makeText(this, "No network connection !", Toast.LENGTH_LONG).show();
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The parent flag comes from the checkbox state rather than from isParent; the two agree
        // once the listener is attached.
        httpClient.get(DataManager.getURL_AuthenticateAESAndroid(c, encryptPwd, schoolId, checkBox.isChecked()),
                new AsyncHttpResponseHandler() {

                    // Successful login returns the status followed by the user information.
                    @Override
                    public void onSuccess(String response) {
                        ArrayList<String> loginInfo = DataManager.parseXML_LoginReply(response);
                        // validateLogin expects index 0 to hold the status string and, on success,
                        // indexes 1 to 3 to hold the encrypted puid, the role and a role number.
                        validateLogin(loginInfo);
                    }

                    // Failed
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        Toast.makeText(LoginActivity.this, "Login error： " + error.toString(),
                                Toast.LENGTH_LONG).show();
                        // Display button
                        loginBtnProgressBar.setVisibility(View.GONE);
                        loginButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Status "true" saves the user and moves on. "ErrorCode 9" opens parent registration in a web
     * view for this school and account, leaving this screen underneath. "ErrorCode 3" gets a fixed
     * credentials message, and any other status is shown as it is.
     */
    public void validateLogin(ArrayList<String> loginInfo) {
        // A null or empty list means the reply gave no status at all.
        if (loginInfo != null && loginInfo.size() != 0) {
            if (loginInfo.get(0).equalsIgnoreCase("true")) {
                storeUserInfo(loginInfo.get(1), loginInfo.get(2), loginInfo.get(3));
                goToMenu();
            } else if (loginInfo.get(0).equalsIgnoreCase("ErrorCode 9")) {
                String url = DataManager.getURL_ParentRegister(this, "register", schoolId, accountEditText.getText().toString());
                Intent wvIntent = new Intent(this, WebViewActivity.class);
                wvIntent.putExtra("is_register", true);
                wvIntent.putExtra("url", url);
                startActivity(wvIntent);
            } else {
                if (loginInfo.get(0).equalsIgnoreCase("ErrorCode 3")) {
                    displayAlert("Error", "Invalid credentials. Please enter a valid userid and password.");
                } else {
                    displayAlert("Error", loginInfo.get(0));
                }
            }
        } else {
            displayAlert("Error", "Return incorrect data.");
        }
        // Runs on every path, so after an error or a return from registration the user can try
        // again.
        loginBtnProgressBar.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    public void goToMenu() {
        Intent iMenu = new Intent();
        iMenu.setClass(this, MenuActivity.class);
        startActivity(iMenu);
        // Finishing removes the login screen from the back stack, so pressing back from the menu
        // does not return here.
        finish();
    }

    // Alert
    public void displayAlert(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // The listener does nothing; pressing Ok only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The puid arrives encrypted and is decrypted with the same key string that encrypts the login
     * query.
     */
    private void storeUserInfo(String puid, String role, String roleNum) {
        String puidEnc = puid;
        Authentication authentication = new Authentication();
        try {
            puid = authentication.Decrypt(puidEnc, "YOUR_AES_KEY");
        } catch (Exception e) {
            Log.v(TAG, e.toString());
            // A failed decrypt stores null for puid instead of stopping the login.
            puid = null;
        }

        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", accountEditText.getText().toString());
        editor.putBoolean("password_status", true);
        editor.putString("puid", puid);
        editor.putString("role", role);
        editor.putString("school_id", schoolId);
        editor.putString("school_path", schoolPath);
        editor.putBoolean("is_parent", isParent);
        editor.putBoolean("is_corp", isCorp);
        // Uses the same name source as clearStore, so the shown school survives a later logout.
        editor.putString("school", null != selSchool ? selSchool.getGroupName() : schoolText.getText().toString());
        // commit writes synchronously, so the values are in place before goToMenu starts the next
        // screen.
        editor.commit();
    }

    /**
     * Called only on logout. It wipes every saved key, including the login, then writes back only
     * the school id, path and name.
     */
    private void clearStore() {
        SharedPreferences preferences = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.putString("school_id", schoolId);
        editor.putString("school_path", schoolPath);
        editor.putString("school", null != selSchool ? selSchool.getGroupName() : schoolText.getText().toString());
        editor.commit();
    }
}
