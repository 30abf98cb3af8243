/*
 * Opens the feedback form from the main drawer and checks its layout, its validation and the email
 * chooser its Send action starts. Resource ids come from the feedback library's R class, not the
 * app's. The form is reached through DrawerScreensTest.tapRow and the host's one-second advance.
 * Intents the form starts are read from AppHost's static queue, which returns null when nothing
 * new was started.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.RadioButton;

import com.wellatec.jdfeedback.AppUtils;
import com.wellatec.jdfeedback.FeedbackActivity;
import com.wellatec.jdfeedback.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * A new host for each test method, so no form or queued intent carries over between tests.
     */
    private final AppHost mHost = new AppHost();

    private FeedbackActivity openForm() {
        // The row is found by its title from the feedback library's strings, so this relies on the
        // drawer using the same resource for the row.
        DrawerScreensTest.tapRow(mHost.startMain(2, 3, 6), R.string.submit_feedback);
        // The cast fails unless the drawer row really opened the feedback form.
        return (FeedbackActivity) mHost.advance(1000);
    }

    /** Taps Send in the form's toolbar and returns what it started, if anything. */
    private static Intent send(FeedbackActivity form) {
        // Send is a toolbar action, so it is found through the window's decor view and clicked
        // like a user tap.
        form.getWindow().getDecorView().findViewById(R.id.action_send_feedback).performClick();
        // Returns null when validation blocked sending, which is how the tests below tell a
        // refused send from an accepted one.
        return AppHost.nextStarted();
    }

    @Test
    public void formOpensInPortraitItsPrivacyTextOpensThePageAndUpClosesIt() {
        FeedbackActivity form = openForm();
        // The form asks for sensor portrait, meaning it may flip between the two portrait
        // directions but not turn to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, form.getRequestedOrientation());
        assertNotNull(form.findViewById(R.id.name_input));
        assertNotNull(form.findViewById(R.id.phone_input));
        assertNotNull(form.findViewById(R.id.feedback_input));
        // The contact choice starts on no. This matters for validation, since a name is required
        // only when yes is picked.
        assertTrue(((RadioButton) form.findViewById(R.id.contact_radio_no)).isChecked());
        assertFalse(((RadioButton) form.findViewById(R.id.contact_radio_yes)).isChecked());
        // The privacy text opens its page through a plain VIEW intent instead of an in-app screen.
        form.findViewById(R.id.privacy).performClick();
        Intent privacy = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.company.example/legal", privacy.getDataString());
        // A synthetic home item is passed straight to the options handler; up must finish the form
        // instead of going to another screen.
        form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(form.isFinishing());
    }

    @Test
    public void sendOpensAnEmailChooserWithTheAppAndDeviceDetails() {
        FeedbackActivity form = openForm();
        form.findViewById(R.id.contact_radio_yes).performClick();
        ((EditText) form.findViewById(R.id.name_input)).setText("Ann Field");
        ((EditText) form.findViewById(R.id.feedback_input)).setText("Works well ");
        // Yes is picked, so the name is required; it is filled in, and the phone field is left
        // empty on purpose.
        Intent chooser = send(form);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent under EXTRA_INTENT, so the mail details are read
        // from that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@goharvest.example", mail.getData().getSchemeSpecificPart());
        assertEquals("GoHarvest", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The typed feedback ends in a space, yet the body starts with it trimmed, followed by a
        // blank line and the body's message line.
        assertTrue(body.startsWith("Works well\n\n" + form.getString(R.string.feedback_body_message) + "\n"));
        assertTrue(body.contains(form.getString(R.string.feedback_body_name) + " Ann Field\n"));
        assertTrue(body.contains(form.getString(R.string.feedback_body_app_name) + " GoHarvest\n"));
        assertTrue(body.contains(form.getString(R.string.feedback_body_app_version) + " " + BuildConfig.VERSION_NAME + "\n"));
        assertTrue(body.contains(form.getString(R.string.feedback_body_model) + " " + AppUtils.getDeviceModel() + "\n"));
        // The empty phone field is reported with the not-available string, not left blank.
        assertTrue(body.contains(form.getString(R.string.feedback_body_phone) + " " + form.getString(R.string.feedback_body_na) + "\n"));
        // The contact preference is the body's last line and carries no trailing newline.
        assertTrue(body.endsWith(form.getString(R.string.feedback_body_contact_preference) + " " + form.getString(R.string.yes)));
    }

    @Test
    public void sendNeedsFeedbackAndANameOnlyWhenContactIsWanted() {
        FeedbackActivity form = openForm();
        EditText name = form.findViewById(R.id.name_input);
        EditText feedback = form.findViewById(R.id.feedback_input);
        form.findViewById(R.id.contact_radio_yes).performClick();
        // With yes picked and both fields empty, nothing is started, and both fields show their
        // required errors in the same attempt.
        assertNull(send(form));
        assertEquals(form.getString(R.string.error_feedback_req), feedback.getError().toString());
        assertEquals(form.getString(R.string.error_name_req), name.getError().toString());
        feedback.setText("Fine");
        assertNull(send(form));
        // Once feedback is given, its error is cleared on the next send, while the name error
        // stays.
        assertNull(feedback.getError());
        assertEquals(form.getString(R.string.error_name_req), name.getError().toString());
        form.findViewById(R.id.contact_radio_no).performClick();
        // Going back to no drops the name requirement, so this send goes through and the old name
        // error is cleared.
        assertNotNull(send(form));
        assertNull(name.getError());
    }
}
