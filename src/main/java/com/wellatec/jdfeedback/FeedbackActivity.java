package com.wellatec.jdfeedback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;

/**
 * This {@link AppCompatActivity} aims to collect user feedback for your application. This will gather
 * useful information about the devices and send an email to a specific address using the default
 * application.
 *
 * <p>An optional {@link Intent} parameter, {@link THEME_ID}, can be added to handle theme selection</p>
 * <p>This parameter is a serializable {@link Enum} value with the options {@code THEME_AG},
 * {@code THEME_CF} and {@code THEME_UNKNOWN}.</p>
 *
 * <p>The boolean intent extras {@code "jdfeedback:hideWindowTitle"},
 * {@code "screenOrientationLockToPortrait"} and {@code "screenOrientationLockToLandscape"}
 * control the window title and the screen orientation.</p>
 *
 * <p>For Example:  </p>
 * <pre>
 *
 *      {@code
 *      Intent feedback = new Intent(this, FeedbackActivity.class);
 *      feedback.putExtra(FeedbackActivity.INTENT_EXTRA_THEME_ID, FeedbackActivity.THEME_ID.THEME_AG);
 *      startActivity(feedback);
 *      }
 *
 * </pre>
 *
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * {@link String} used as a key to store the theme
     * */
    public static final String INTENT_EXTRA_THEME_ID = "ThemeID";

    /**
     * {@link String} used as a key for a boolean {@link Intent} extra. When {@code true},
     * {@code FeedbackActivity} finishes after the email chooser has been started.
     */
    public static final String EXTRA_FINISH_KEY = "com.wellatec.jdfeedback.EXTRA_FINISH_KEY";

    public static final String TAG = FeedbackActivity.class.getSimpleName();

    // UI Widgets
    private EditText mName;
    private EditText mPhone;
    private EditText mFeedback;
    private RadioButton mContactYes;
    private RadioButton mContactNo;
    private TextView mPrivacy;

    /*
     * Whether this Activity finishes after sending, read from the intent extras.
     */
    private boolean shouldFinishOnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because the window refuses
        // feature requests once content has been added.
        if (getIntent().getBooleanExtra("jdfeedback:hideWindowTitle", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The theme has to be set before setContentView so that the inflated views pick up its
        // attributes.
        applyTheme(); //apply theme before inflating the view - no crashing
        // If both lock extras are true, portrait wins because it is checked first. With neither
        // set, the requested orientation is left unchanged.
        if(getIntent().getBooleanExtra("screenOrientationLockToPortrait",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else if(getIntent().getBooleanExtra("screenOrientationLockToLandscape",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_feedback);

        //Setup Toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(R.string.title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setTitleTextColor(Color.WHITE);

        //Setup EditTexts and Radio Buttons
        mName = (EditText) findViewById(R.id.name_input);
        mPhone = (EditText) findViewById(R.id.phone_input);
        mPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        mFeedback = (EditText) findViewById(R.id.feedback_input);
        mContactYes = (RadioButton) findViewById(R.id.contact_radio_yes);
        mContactNo = (RadioButton) findViewById(R.id.contact_radio_no);
        // Contact defaults to "no", so a name is only required once the user picks "yes".
        mContactNo.setChecked(true);

        //Setup privacy statement
        mPrivacy = (TextView) findViewById(R.id.privacy);
        mPrivacy.setOnClickListener(this);

        shouldFinishOnSend = getIntent().getBooleanExtra(EXTRA_FINISH_KEY, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection menu -> ActionBar
        if (item.getItemId() == R.id.action_send_feedback) {
            // validate user input
            if (isInputValid()) {
                try {
                    final String email = AppUtils.getFeedbackInfo(this, AppUtils.Info.APPLICATION_EMAIL);
                    final String appName = AppUtils.getFeedbackInfo(this, AppUtils.Info.APPLICATION_NAME);
                    final String bccEmail = AppUtils.getFeedbackInfo(this, AppUtils.Info.APPLICATION_BCC_EMAIL);

                    // Build and start the intent
                    if (Build.VERSION.SDK_INT > 18) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.fromParts("mailto", email, null));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        intent.putExtra(Intent.EXTRA_BCC, new String[]{bccEmail});
                        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        intent.putExtra(Intent.EXTRA_TEXT, createFeedback());
                        startActivity(Intent.createChooser(intent, getString(R.string.chooser_title)));
                        // The chooser is started before finishing, so the email app still opens
                        // after this screen closes.
                        if (shouldFinishOnSend) {
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/plain");
                        intent.setData(Uri.parse("mailto:" + email));
                        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        intent.putExtra(Intent.EXTRA_TEXT, createFeedback());
                        startActivity(Intent.createChooser(intent, getString(R.string.chooser_title)));
                        if (shouldFinishOnSend) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Log.w(TAG, "error thrown by AppUtils!", e);
                    setResult(RESULT_CANCELED);
                }
            }
            // This returns true even when validation fails, so the menu event is consumed and the
            // field errors stay visible.
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves exactly like the back button.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/legal")));
        }
    }

    /**
     * Checks that the feedback and name is not blank if the user indicates they want to be contacted.
     *
     * @return {@code true} if the feedback is valid, {@code false} otherwise.
     */
    private boolean isInputValid() {
        // Both checks always run, so both errors can show at once. Focus ends on the name field
        // when both fail, because it is requested last.
        boolean valid = true;
        // Errors from an earlier attempt are cleared first, so only the current problems are
        // shown.
        mFeedback.setError(null);
        mName.setError(null);

        // Check for a valid feedback, if the user entered none.
        if (TextUtils.isEmpty(mFeedback.getText())) {
            mFeedback.setError(getString(R.string.error_feedback_req));
            mFeedback.requestFocus();
            valid = false;
        }

        // Make sure you can contact the user if they selected Yes.
        if (mContactYes.isChecked() && TextUtils.isEmpty(mName.getText())) {
            mName.setError(getString(R.string.error_name_req));
            mName.requestFocus();
            valid = false;
        }

        return valid;
    }

    /**
     * Builds the feedback message that will be included in the email.
     *
     * @return The formatted {@link String} to send.
     */
    private String createFeedback() {
        // Validation tests the untrimmed text, so a name made only of spaces passes validation but
        // is reported here as the not-available text.
        final String name = naIfEmpty(mName.getText().toString().trim());

        String appName, appVersion, deviceModel, deviceCarrier, deviceNetwork;
        
        // Each lookup is guarded on its own, so a single failure only blanks its own line and the
        // email is still built.
        try{
            appName = naIfEmpty(AppUtils.getFeedbackInfo(this,
                    AppUtils.Info.APPLICATION_NAME));
        }catch(Exception e){
            appName = getString(R.string.feedback_body_na);
        }

        try{appVersion = naIfEmpty(AppUtils.getFeedbackInfo(this,
                    AppUtils.Info.APPLICATION_VERSION));
        }catch(Exception e){
            appVersion = getString(R.string.feedback_body_na);
        }
        try{
            deviceModel = naIfEmpty(AppUtils.getDeviceModel());
        }catch(Exception e){
            deviceModel = getString(R.string.feedback_body_na);
        }
        try{
            deviceCarrier = naIfEmpty(AppUtils.getCellCarrier(this));
        }catch(Exception e){
            deviceCarrier = getString(R.string.feedback_body_na);
        }
        try{
            deviceNetwork = naIfEmpty(AppUtils.getNetworkInfo(this));
            // "Unknown" from the network lookup is reported the same way as a missing value.
            if(deviceNetwork.equals("Unknown")){
                deviceNetwork = getString(R.string.feedback_body_na);
            }
        }catch(Exception e){
            deviceNetwork = getString(R.string.feedback_body_na);
        }
        final String phone = naIfEmpty(mPhone.getText().toString().trim());
        final String contactYesNo = getString(mContactYes.isChecked() ? R.string.yes : R.string.no);

        // The layout is the feedback text, a blank line, then eleven lines of the form "<label>
        // <value>". For example, an empty phone field yields the phone label followed by the
        // not-available text.
        return String.format("%s\n\n" +                 // Feedback
                        "%s\n" +                // Message indicating lower section is auto-filled
                        "%s\n" +                // User's name
                        "%s\n" +                // App name
                        "%s\n" +                // App version
                        "%s\n" +                // Library version
                        "%s\n" +                // Device model
                        "%s\n" +                // Device carrier
                        "%s\n" +                // Device network
                        "%s\n" +                // Current date
                        "%s\n" +                // User's phone number
                        "%s",                   // User's preference on being contacted
                mFeedback.getText().toString().trim(),
                getString(R.string.feedback_body_message),
                String.format("%s %s", getString(R.string.feedback_body_name), name),
                String.format("%s %s", getString(R.string.feedback_body_app_name), appName),
                String.format("%s %s", getString(R.string.feedback_body_app_version), appVersion),
                String.format("%s %s", getString(R.string.feedback_body_lib_version), BuildConfig.VERSION_NAME),
                String.format("%s %s", getString(R.string.feedback_body_model), deviceModel),
                String.format("%s %s", getString(R.string.feedback_body_carrier), deviceCarrier),
                String.format("%s %s", getString(R.string.feedback_body_network), deviceNetwork),
                String.format("%s %s", getString(R.string.feedback_body_date), new Date().toString()),
                String.format("%s %s", getString(R.string.feedback_body_phone), phone),
                String.format("%s %s", getString(R.string.feedback_body_contact_preference), contactYesNo));
    }

    /**
     * Replaces the input string with the not-available text if empty.
     *
     * @param input The string value to check for null or empty.
     * @return {@code input} if not empty, otherwise the not-available text.
     */
    private String naIfEmpty(String input) {
        // TextUtils.isEmpty treats null and "" alike, so both are replaced.
        return TextUtils.isEmpty(input)
                ? getString(R.string.feedback_body_na)
                : input;
    }

    private void applyTheme() {
        // A missing intent or a missing theme extra both fall back to THEME_AG.
        if(getIntent() != null) {
            // The extra must be a THEME_ID. Any other serializable type fails this cast and
            // throws.
            THEME_ID themeID = (THEME_ID) getIntent().getSerializableExtra(INTENT_EXTRA_THEME_ID);
            if(themeID != null) {
                setTheme(themeID);
            }else {
                setTheme(THEME_ID.THEME_AG);
            }
        } else {
            setTheme(THEME_ID.THEME_AG);
        }
    }

    private void setTheme(THEME_ID theme) {
        // THEME_UNKNOWN matches no case, so no theme is set and the activity keeps the theme it
        // already has.
        switch(theme){
            case THEME_AG:
                setTheme(R.style.AppTheme);
                break;

            case THEME_CF:
                setTheme(R.style.AppTheme_CF);
                break;
        }
    }

    public enum THEME_ID {
        THEME_AG(0),
        THEME_CF(1),
        THEME_UNKNOWN(-1);

        private int numVal;

        THEME_ID(int numVal) {
            this.numVal = numVal;
        }
    }
}
