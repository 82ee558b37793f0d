/*
 * Exercises the edit-sites list and the suggest-site form. The list test compares the RecyclerView
 * against every item of every group from VideoListManager, opens one site, and removes two rows.
 * The suggestion test fills the form, clicks send, and polls until a given toast text appears. It
 * then inspects the fields recorded in PushApis.SUGGESTIONS and the token saved in preferences.
 * Three sends in a row check the first sign-in, a send with an explicit contact, and a refused
 * address.
 */
package com.vd.vshining.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vd.vshining.main.VideoItem;
import com.vd.vshining.main.VideoListManager;
import com.vd.vshining.search.DetailActivity;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.base.util.PreferenceUtils;
import stubserver.PushApis;
import stubserver.StubServer;

/** The two site screens, opened by the intents the manifest declares. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS handshake stalls when Conscrypt is the provider
public class SitesTest {
    /**
     * Application context used for intents, string resources and preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Runs once, before any test in this class, through JUnit's @BeforeClass.
        StubServer.start();
    }

    @Test
    public void editSitesListsHomeSitesOpensAndRemovesThem() {
        Activity screen = Robolectric.buildActivity(EditSitesActivity.class, new Intent(app, EditSitesActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        List<VideoItem> sites = new ArrayList<>();
        // Flattens the groups in order; the adapter is expected to list the same items in the same
        // order.
        for (List<VideoItem> group : VideoListManager.getInstance(app).getGroups()) sites.addAll(group);
        assertEquals(sites.size(), list.getAdapter().getItemCount());
        assertEquals(sites.get(0).getTitle(), title(list, 0));

        // Tapping a row's container must start DetailActivity with the site's domain as the "url"
        // extra.
        row(list, 0, R.id.item_sites_container).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sites.get(0).getDomain(), open.getStringExtra("url"));

        // Removing row 1 and then row 0 leaves the original third item first. For example, A,B,C
        // becomes A,C and then C, with a count of two fewer.
        row(list, 1, R.id.btn_site_remove).performClick();
        row(list, 0, R.id.btn_site_remove).performClick();
        assertEquals(sites.size() - 2, list.getAdapter().getItemCount());
        assertEquals(sites.get(2).getTitle(), title(list, 0));
    }

    /**
     * Idles first, so the RecyclerView has laid out after adapter changes.
     * findViewHolderForAdapterPosition returns null for a position with no holder, and this helper
     * would then throw.
     */
    private static View row(RecyclerView list, int row, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) row(list, row, R.id.txt_title)).getText().toString();
    }

    // The first tap signs in and sends; each suggestion reaches the stand-in and closes the page;
    // a blank address keeps the button off, a malformed one is refused by the server.
    @Test
    public void suggestSiteSignsInSendsAndCloses() throws Exception {
        // An address of spaces only counts as blank, so the send button stays disabled.
        Activity page = suggest("   ", "");
        assertFalse(page.findViewById(R.id.btn_send).isEnabled());
        ((EditText) page.findViewById(R.id.edit_url)).setText("https://videos.example.org/watch");
        send(page, app.getString(R.string.feedback_success));
        // The first successful send leaves a token under "token_key". That same token must appear
        // in the sent form as "tk".
        String token = PreferenceUtils.getString(app, "token_key");
        assertNotNull(token);
        assertTrue(page.isFinishing());
        // The newest recorded suggestion: "tt" holds the address, "e" the default contact filled
        // in by suggest().
        Map<String, String> form = PushApis.SUGGESTIONS.get(PushApis.SUGGESTIONS.size() - 1);
        assertEquals("https://videos.example.org/watch", form.get("tt"));
        assertEquals("me@example.org", form.get("e"));
        assertEquals(token, form.get("tk"));

        // A fresh page with an explicit contact; that value is expected in the "t" field rather
        // than "e".
        page = suggest("http://clips.example.net", "5550100");
        send(page, app.getString(R.string.feedback_success));
        assertTrue(page.isFinishing());
        assertEquals("5550100", PushApis.SUGGESTIONS.get(PushApis.SUGGESTIONS.size() - 1).get("t"));

        // Count before the malformed address. After the failure toast, the count must be unchanged
        // and the page must stay open.
        int sent = PushApis.SUGGESTIONS.size();
        page = suggest("clips dot example", "");
        send(page, app.getString(R.string.feedback_fail));
        assertFalse(page.isFinishing());
        assertEquals(sent, PushApis.SUGGESTIONS.size());
    }

    /**
     * Builds a new form each time. An empty contact is replaced with a fixed e-mail address, and
     * focus is put on the address field before it is filled.
     */
    private Activity suggest(String url, String contact) {
        Activity page = Robolectric.buildActivity(SuggestSitesActivity.class, new Intent(app, SuggestSitesActivity.class)).setup().get();
        shadowOf(page).setCurrentFocus(page.findViewById(R.id.edit_url)); // the user taps into the address field
        ((EditText) page.findViewById(R.id.edit_url)).setText(url);
        ((EditText) page.findViewById(R.id.edit_contact)).setText(contact.isEmpty() ? "me@example.org" : contact);
        return page;
    }

    private static void send(Activity page, String toast) throws Exception {
        // Clears earlier toasts, so a toast with the same text from an earlier send cannot end the
        // wait.
        ShadowToast.reset();
        page.findViewById(R.id.btn_send).performClick();
        System.gc(); // the result must still arrive after a collection
        // Polls for up to 200 × 50 ms = 10 s, idling the main looper each round so that posted
        // result callbacks run. On timeout, the assertion reports the last toast that was shown.
        for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
