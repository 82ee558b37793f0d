/*
 * Checks that a search typed on the search screen is still listed after a simulated process
 * restart, and that confirming the clear-history dialog removes every tag. It also checks that the
 * confirmation dialog is dismissed when its screen is destroyed. The restart is simulated by
 * setting SearchHistory's static instance field to null through reflection, so the next screen has
 * to rebuild the history from what was persisted. Tags are found by walking the tag container for
 * its first shown TextView.
 */
package com.vd.vshining.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vd.vshining.search.gp.SearchActivity;
import com.vd.vshining.search.history.SearchHistory;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /**
     * Builds a search screen and drains the main looper, so that views filled by posted work are
     * ready.
     */
    private static SearchActivity open() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void historyOutlivesARestartAndClearAllEmptiesTheTags() {
        EditText input = open().findViewById(R.id.search_text);
        input.setText("harbour clips");
        // The search action is what records the term in the history.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();

        // A restart: the process is new, only share_data is left.
        ReflectionHelpers.setStaticField(SearchHistory.class, "instance", null);
        SearchActivity again = open();
        View tags = again.findViewById(R.id.id_flowlayout);
        assertEquals("harbour clips", firstText(tags).getText().toString());

        // Opens the confirmation dialog; nothing is cleared until its positive button is clicked
        // on the next line.
        again.findViewById(R.id.iv_delete_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After clearing, no visible TextView may remain anywhere under the tag container.
        assertEquals(null, firstText(tags));
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_empty).getVisibility());
    }

    @Test
    public void screenClosedWhileTheClearDialogIsOpen() {
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.iv_delete_history).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Runs the whole teardown, then idles so that a dismissal the activity posts can take
        // effect before the check.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first search for the first TextView that isShown, which requires the view and every
     * ancestor to be visible and attached. It returns null when there is none, including when the
     * whole container is hidden.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView && view.isShown()) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
