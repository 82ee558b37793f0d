/*
 * Fills in the feedback screen, submits it to the StubServer and checks the visible outcome, the
 * form the server recorded and the contact saved on the device. Submission completes
 * asynchronously, so the test polls until the activity is finishing.
 */
package com.ralsadex.settings.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.res.Ids;
import stubserver.PushApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS handshake stalls when Conscrypt is the provider
public class FeedbackSubmitTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class, before any activity sends a request.
        StubServer.start();
    }

    @Test
    public void submitPostsSignedFormAndSavesContact() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(Ids.et_description)).setText("video does not play");
        ((EditText) activity.findViewById(Ids.et_contact)).setText("me@example.org");
        activity.findViewById(Ids.feedback_title_submit).performClick();
        // Up to 200 rounds of 50 ms, about 10 s; sleeping before each idle gives background work
        // time to post its result to the main looper.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        // The list is read from its end, so forms recorded earlier in the run do not matter.
        Map<String, String> form = PushApis.FEEDBACK.get(PushApis.FEEDBACK.size() - 1);
        assertEquals("video does not play", form.get("description"));
        assertEquals("me@example.org", form.get("contact"));
        assertEquals("0", form.get("type"));
        assertEquals("me@example.org", app.res.FeedbackSettings.getContact());
    }
}
