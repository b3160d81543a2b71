/*
 * Signs a user in with email and password, and handles password-reset requests. Each edit to
 * either field re-checks whether the login button is enabled. A click checks the fields and queues
 * a login request, and the access token it returns is exchanged for a session through a second
 * request. The session's UserId and authorisation header are saved to the "userDetails"
 * preferences before the activity finishes with RESULT_OK. A login error with the
 * unverified-address service code opens a dialog that offers to launch a mail app; other errors go
 * to handleError.
 */
package au.com.dalrobex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dalrobex.api.NetworkResponseRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Used by loginCall and the session step; onForgotPasswordClick builds its own instance with a
   * stored token instead.
   */
  private final DalroBexApi api = new DalroBexApi();
  private Button loginButton;
  private TextView forgotPassword;
  private TextView nameView;
  private TextView passwordView;
  /**
   * Captured from the fields on each login click and read by loginCall when it builds the request.
   */
  private String email;
  private String password;
  /**
   * Recreated by each resetPasswordProgressShow call and closed by resetPasswordProgressDismiss.
   */
  ProgressDialog mProgressbar;

  /**
   * Registered on both the name and password fields; only the after-change callback acts, so the
   * button state follows every edit.
   */
  private TextWatcher inputChangedWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      setupButtonStates();
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    if( getSupportActionBar() != null ) {
      getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    }

    if( getSupportActionBar() != null ) {
      getSupportActionBar().setDisplayShowTitleEnabled( true );
    }

    loginButton = findViewById(R.id.login);
    forgotPassword = findViewById(R.id.forgot_password);
    nameView = findViewById(R.id.login_name);
    passwordView = findViewById(R.id.login_password);

    loginButton.setOnClickListener(this);

    nameView.addTextChangedListener(inputChangedWatcher);
    passwordView.addTextChangedListener(inputChangedWatcher);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Respond to the action bar's Up/Home button
    switch (item.getItemId()) {
      case android.R.id.home:
        // When the starter sets destroySelf to true, Up just closes this screen; otherwise
        // ProfileMenu is brought forward, with the activities above it cleared.
        boolean destroySelf = getIntent().getBooleanExtra("destroySelf", false);
        if (!destroySelf) {
          Intent mainIntent = new Intent(this, ProfileMenu.class);
          mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(mainIntent);
        }
        // Runs in both branches, so this screen is removed on Up either way.
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected String getScreenName() {
    return "Login View";
  }

  /**
   * Enabled only when both fields hold at least one character; e.g. name "a" with an empty
   * password keeps it disabled.
   */
  private void setupButtonStates() {
    loginButton.setEnabled((nameView.getText().length() > 0) && (passwordView.getText().length() > 0));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.login:
        email = nameView.getText().toString();
        password = passwordView.getText().toString();

        // The name is checked first, so when both fields are empty only the username message
        // appears.
        boolean isEmailValid = !email.isEmpty();
        if (isEmailValid) {
          if (!password.isEmpty()) {
            loginCall();
          } else {
            NotificationHelper.showNotification(LoginActivity.this, getString(R.string.alert_generic_validation_fail_title),
                getString(R.string.alert_login_password_incorrect), NotificationFragment.TYPE_FAIL);
          }
        } else {
          NotificationHelper.showNotification(LoginActivity.this, getString(R.string.alert_generic_validation_fail_title),
              getString(R.string.alert_signup_username_incorrect), NotificationFragment.TYPE_FAIL);
        }

        break;
      default:
        break;
    }
  }

  private void loginCall() {
    // Blocks a second click from queuing another login while this one is pending; the error
    // callbacks turn the button back on.
    loginButton.setEnabled(false);
    setProgressVisibility(true);
    JsonObjectRequest loginRequest = api.userLogin
        (email, password, loginSuccessListener(), loginErrorListener());
    // A timeout of 180000 ms, i.e. three minutes for a single attempt, with zero retries so the
    // credentials are posted once.
    loginRequest.setRetryPolicy(new DefaultRetryPolicy(180000, 0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    getRequestQueue().add(loginRequest);
  }

  /**
   * args are passed unchanged to handleError for every error that is not the unverified-address
   * case.
   */
  public Response.ErrorListener loginErrorListener(final int... args) {
    return new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        loginButton.setEnabled(true);
        try {
          // If the error has no network response or its body is not JSON, the exception is
          // swallowed below and control falls through to handleError.
          String ErrorContents = new String(volleyError.networkResponse.data, "utf-8");
          JSONObject ErrorContentsJSONObject = new JSONObject(ErrorContents);
          // The account's e-mail address has not been verified yet
          if (ErrorContentsJSONObject.has("ServiceCode") && ErrorContentsJSONObject.getInt("ServiceCode") ==
              160015) {
            // Shows the server's ScreenMessage with an empty title and returns, so handleError is
            // skipped for this case.
            alerDialogEmailVerification("", ErrorContentsJSONObject.getString("ScreenMessage"));
            return;
          }
        } catch (Exception e) {

        }
        handleError(args, volleyError);
      }
    };
  }

  private void alerDialogEmailVerification(String title, String message) {
    // Skips the dialog when the activity is closing, since a dialog cannot be shown on a finished
    // window.
    if (isFinishing() || isDestroyed()) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message)
            .setTitle(title)
            .setCancelable(false)
            .setPositiveButton("Go to Email",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {

                        try {
                          List<Intent> intents = new ArrayList<Intent>();
                          // Used only to ask the package manager which apps can handle a mailto
                          // send; this intent is never started itself.
                          Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "user@example.com", null));
                          final PackageManager pm = getApplicationContext().getPackageManager();
                          List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
                          if (matches.isEmpty()) {
                            Toast.makeText(LoginActivity.this,
                                    "There is no email app installed on your device. Kindly Confirm the email via registered mail service.", Toast.LENGTH_LONG).show();
                          }
                          else {
                            // Each matching app is offered through its launch intent, so it opens
                            // the app itself rather than a compose screen.
                            for (ResolveInfo resolveInfo : matches) {
                              String pkgName = resolveInfo.activityInfo.packageName;
                              Intent emailIntent = pm.getLaunchIntentForPackage(pkgName);
                              intents.add(emailIntent);
                            }
                            PackageManager localPackageManager = pm;
                            // The first app that can view a web address is added as well, so a
                            // browser-based mail service can be chosen.
                            Intent localIntent4 = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com"));
                            List localList = localPackageManager.queryIntentActivities(localIntent4, 0);
                            if (!localList.isEmpty()) {
                              Intent webIntent = pm.getLaunchIntentForPackage(((ResolveInfo) localList.iterator().next()).activityInfo.packageName);
                              intents.add(webIntent);
                            }

                            // The chooser wraps an empty intent, so the apps it lists come from
                            // EXTRA_INITIAL_INTENTS.
                            Intent openInChooser = Intent.createChooser(new Intent(), "Select email app:");
                            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));

                            LoginActivity.this.startActivity(openInChooser);
                          }
                        } catch (ActivityNotFoundException activityNotFoundException) {
                          // Starting the chooser throws this when nothing can handle it; the same
                          // message as the empty case is shown.
                          Toast.makeText(LoginActivity.this,
                                  "There is no email app installed on your device. Kindly Confirm the email via registered mail service.", Toast.LENGTH_LONG).show();
                        }
                      }
                    })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              // Cancel only closes the dialog; the error listener has already re-enabled the login
              // button.
              public void onClick(DialogInterface dialog, int id) {
              }
            });

    AlertDialog alert = builder.create();
    alert.show();
    // Hides the login spinner that loginCall turned on, because this error path returns before
    // handleError.
    setProgressVisibility(false);
  }

  private Response.Listener<JSONObject> loginSuccessListener() {
    return (response) -> {
      // Stays empty if the response has no AccessToken, and the session request is still sent with
      // that value.
      String accessToken = "";
      try {
        accessToken = response.getString("AccessToken");
      } catch (JSONException e) {
      }
      NetworkResponseRequest jsonToken = api.createSession(accessToken,
              createUserSessionSuccessListener(), error -> {
                loginButton.setEnabled(true);
                errorListener().onErrorResponse(error);
              });
      getRequestQueue().add(jsonToken);
    };
  }

  private Response.Listener<NetworkResponse> createUserSessionSuccessListener() {
    return new Response.Listener<NetworkResponse>() {
      @Override
      public void onResponse(NetworkResponse response) {
        try {
          // Decodes the body with the charset named in the response headers, or Volley's default
          // when none is given.
          String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
          JSONObject userInfo = new JSONObject(jsonString);
          SharedPreferences.Editor editor = getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit();
          // A missing UserId throws here; the catch below only logs it, so nothing is saved and
          // the activity stays open.
          int userId = userInfo.getInt("UserId");
          // Stays empty when no authorisation header is present, and that empty value is still
          // saved.
          String token = "";
          // Header names are matched case-insensitively
          for (String key : response.headers.keySet()) {
            if (key.toLowerCase().equals("Pz-Authorisation".toLowerCase())) {
              token = response.headers.get(key);
              break;
            }
          }
          editor.putInt("userID", userId);
          editor.putString("userSessionToken", token);
          // apply writes to disk asynchronously, but later reads of these preferences in this
          // process already see the new values.
          editor.apply();

          NotificationHelper.showNotification(LoginActivity.this, getString(R.string.alert_generic_success_title),
              getString(R.string.alert_login_success), NotificationFragment.TYPE_SUCCESS);
          // Callers that started this screen for a result get RESULT_OK only here.
          setResult(RESULT_OK);
          finish();
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    };
  }

  /**
   * Handler for the forgot-password link; an empty name shows a toast and sends nothing.
   */
  public void onForgotPasswordClick(View view) {
    if (TextUtils.isEmpty(nameView.getText())) {
      Toast.makeText(this, getString(R.string.forget_password_input_username_warn_text), Toast.LENGTH_LONG).show();
      return;
    }

    // The link stays unclickable until one of the sendRequest callbacks below restores it, which
    // blocks duplicate reset requests.
    forgotPassword.setClickable(false);

    resetPasswordProgressShow();

    SharedPreferences sp = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    String sessionToken = sp.getString("sessionToken", "");

    // Any stored session token is given to the API client used for this request only.
    DalroBexApi api = new DalroBexApi(sessionToken);

    // These listeners only log; the request is then passed to sendRequest together with the
    // listeners that update the screen.
    JsonObjectRequest mRequest = api.sendPasswordResetMail(nameView.getText().toString(),
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                Log.d("LoginActivity", "reset Password mail sent successfully");
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.d("LoginActivity", "reset Password mail sending encountered error");
              }
            }
    );

    // Tagged with the class name so requests from this screen can be cancelled by that tag.
    mRequest.setTag(getClass().getName());
    sendRequest(mRequest, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        Log.d("LoginActivity", "reset Password mail sent successfully");
        forgotPassword.setClickable(true);
        resetPasswordProgressDismiss();

        // The typed name is wrapped in bold tags and placed into the resource's format string,
        // e.g. "sam" appears in bold in the message.
        final String userNamePlaceholder = "<b>" + nameView.getText() + "</b>";

        Spanned styledText = Html.fromHtml(String.format(getString(R.string.password_reset_email_sent_notification_text), userNamePlaceholder));

        AlertDialog.Builder infoMessage = new AlertDialog.Builder(LoginActivity.this);

        infoMessage.setTitle(getString(R.string.password_reset_email_sent_dialog_title));
        infoMessage.setMessage(styledText);
        infoMessage.setCancelable(false);
        infoMessage.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                });

        infoMessage.show();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        forgotPassword.setClickable(true);
        resetPasswordProgressDismiss();

        try {
          // With no response or no body, for example on a lost connection, the generic message is
          // shown at once.
          if (error.networkResponse == null || error.networkResponse.data == null) {
            showGenericErrorInPasswordReset();
            return;
          }

          String ErrorContents = new String(error.networkResponse.data, "utf-8");
          JSONObject ErrorContentsJSONObject = new JSONObject(ErrorContents);
          // The entered username is not known to the service
          if (ErrorContentsJSONObject.has("ServiceCode") && ErrorContentsJSONObject.getInt("ServiceCode") ==
              6104) {
            showUnidentifiedUserError();
          } else {
            // Any other service code, or a body without one, gets the generic error.
            showGenericErrorInPasswordReset();
          }
        } catch (JSONException | UnsupportedEncodingException e) {
          // A body that is not valid JSON also ends in the generic error.
          showGenericErrorInPasswordReset();
        }
      }
    }, DEVICE_SESSION);
  }

  /**
   * Dialog for service code 6104; OK only closes it, and tapping outside does not dismiss it.
   */
  private void showUnidentifiedUserError() {
    AlertDialog.Builder infoMessage = new AlertDialog.Builder(LoginActivity.this);

    infoMessage.setMessage(getString(R.string.password_reset_wrong_username_info_message));
    infoMessage.setTitle(getString(R.string.password_reset_wrong_username_info_title));

    infoMessage.setCancelable(false);
    infoMessage.setPositiveButton(getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });

    infoMessage.show();
  }

  private void showGenericErrorInPasswordReset() {
    AlertDialog.Builder infoMessage = new AlertDialog.Builder(LoginActivity.this);

    infoMessage.setMessage(getString(R.string.alert_generic_error_body));
    infoMessage.setTitle(getString(R.string.alert_generic_error_title));

    infoMessage.setCancelable(false);
    infoMessage.setPositiveButton(getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });

    infoMessage.show();
  }

  /**
   * Each call builds a new non-cancellable spinner and stores it in mProgressbar, replacing any
   * earlier reference.
   */
  private void resetPasswordProgressShow() {
    mProgressbar = new ProgressDialog(this);
    mProgressbar.setCancelable(false);
    mProgressbar.setMessage(getString(R.string.generic_progress_dialog_message));
    mProgressbar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressbar.show();
  }

  /**
   * Closes only a spinner that is still showing, and ignores exceptions from dismissing, e.g. when
   * its window is already gone.
   */
  private void resetPasswordProgressDismiss() {
    if (mProgressbar != null && mProgressbar.isShowing()) {
      try {
        mProgressbar.dismiss();
      } catch (Exception e) {

      }
    }
  }
}
