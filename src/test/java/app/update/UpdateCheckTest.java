/*
 * Robolectric tests of the update check against a local StubServer started once for the class. One
 * test opens an activity, calls checkForUpdate(1) and polls the main looper until a popup with the
 * new-version title is showing. The other edits the server's release table for this package and
 * clicks MainActivity's upgrade item. It checks the toasts for a repeated click, for no update and
 * for an HTTP error, and restores the table afterwards.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.settings.feedback.FeedbackActivity;
import com.vd.vshining.newmain.MainActivity;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.PushApis;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS handshake stalls when Conscrypt is the provider
public class UpdateCheckTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void newerServerVersionShowsUpdatePopupOverCurrentActivity() throws Exception {
        Robolectric.buildActivity(FeedbackActivity.class).setup();
        // The call returns 0 at once and its outcome arrives later, hence the polling below.
        assertEquals(0, UpdateManager.getInstance().checkForUpdate(1));
        PopupWindow popup = null;
        // Polls up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so
        // posted work runs, until a popup has been registered.
        for (int i = 0; i < 200 && popup == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        TextView title = popup.getContentView().findViewById(R.id.title);
        assertEquals("A new version is available", title.getText().toString());
    }

    @Test
    public void manualCheckFromTheDrawerToastsItsOutcome() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Saved so the finally block puts this package's row back even when an assertion fails.
        Object[] release = PushApis.RELEASES.get(pkg);
        try {
            PushApis.RELEASES.put(pkg, new Object[]{11, "1.1", 0, "http://files.stub.example/update.apk"});
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Two clicks in a row. The second toasts update_duplicated immediately, and the first
            // check's result toast, no_update, arrives afterwards.
            main.findViewById(R.id.upgrade_item_id).performClick();
            main.findViewById(R.id.upgrade_item_id).performClick();
            assertEquals(main.getString(R.string.update_duplicated), ShadowToast.getTextOfLatestToast());
            assertEquals(main.getString(R.string.no_update), awaitToast());

            PushApis.RELEASES.put(pkg, new Object[0]); // the stand-in answers 400
            main.findViewById(R.id.upgrade_item_id).performClick();
            assertEquals(main.getString(R.string.http_error), awaitToast());
        } finally {
            PushApis.RELEASES.put(pkg, release);
        }
    }

    /**
     * Clears the previous toast so the loop waits for a new one instead of returning old text. It
     * uses the same limit of 200 rounds of 50 ms and returns null on timeout.
     */
    private static String awaitToast() throws InterruptedException {
        ShadowToast.reset();
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
