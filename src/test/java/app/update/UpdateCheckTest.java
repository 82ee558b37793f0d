package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsadex.settings.feedback.FeedbackActivity;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void newerServerVersionShowsUpdatePopupOverCurrentActivity() throws Exception {
        Robolectric.buildActivity(FeedbackActivity.class).setup();
        assertEquals(0, UpdateManager.getInstance().checkForUpdate(1));
        PopupWindow popup = null;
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
}
