/*
 * Drives the two picker screens under Robolectric. Each test builds the activity from an Intent
 * carrying its extras, works its views as a user would, then reads the result code and result
 * Intent through the activity's shadow. The edit screen takes a title, a start value and a length
 * limit and returns one string. The choose screen takes a list of texts, or a contact, plus a mode
 * and a limit, and returns the chosen texts or indices. ShadowToast reads the latest toast, which
 * is how refusals are checked.
 */
package com.lanvano.health.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android.entity.ConstactBean;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** InfoEditActivity and InfoChooseActivity, started with their extras, hand back their result. */
@RunWith(RobolectricTestRunner.class)
public class InfoResultScreensTest {

    /**
     * Fires the list's item-click listener for the row at position without laying out any rows; no
     * row view and id 0 are passed, so only the position reaches the listener.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }

    @Test
    public void editReturnsTheTypedTextWithoutEmojiAndWithinTheLength() {
        // The length 5 is the limit checked below, where "Bobby12" is cut to its first five
        // characters.
        Intent start = new Intent().putExtra(InfoEditActivity.EXTRA_TITLE, "Nickname")
                .putExtra(InfoEditActivity.EXTRA_VALUE, "Ann").putExtra(InfoEditActivity.EXTRA_LENGTH, 5);
        InfoEditActivity screen = Robolectric.buildActivity(InfoEditActivity.class, start).setup().get();
        EditText edit = screen.findViewById(R.id.edit_et);
        View confirm = screen.findViewById(R.id.menu_btn);
        assertEquals("Ann", edit.getText().toString());
        assertEquals("Nickname", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());

        // An empty field disables confirm and hides the clear button. A click still reaches the
        // handler, which toasts the input prompt followed by the title and keeps the screen open.
        edit.setText("");
        assertFalse(confirm.isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_clean).getVisibility());
        confirm.performClick();
        assertEquals(screen.getString(R.string.input_content) + "Nickname", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The surrogate pair between "B" and "ob" forms one emoji; it is stripped as it is set,
        // leaving "Bob".
        edit.setText("B\uD83D\uDE00ob");
        assertEquals("Bob", edit.getText().toString());
        // Seven characters against the limit 5 leave "Bobby", and the non-empty text re-enables
        // confirm.
        edit.setText("Bobby12");
        assertEquals("Bobby", edit.getText().toString());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Idling the main looper for 50 ms runs work the click posted there; the finish and the
        // result are checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Bobby", shadowOf(screen).getResultIntent().getStringExtra(InfoEditActivity.EXTRA_RESULT));
    }

    @Test
    public void editLeftThroughTheTitleBarGivesNoResult() {
        InfoEditActivity screen = Robolectric.buildActivity(InfoEditActivity.class,
                new Intent().putExtra(InfoEditActivity.EXTRA_TITLE, "Nickname")).setup().get();
        // Back in the title bar finishes without a result set, so the code stays RESULT_CANCELED.
        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void chooseReturnsTheChosenTextsUpToTheLimit() {
        // Multiple mode with at most two picks over three texts, with "ride" preselected.
        Intent start = new Intent().putExtra(InfoChooseActivity.EXTRA_TITLE, "Interests")
                .putExtra(InfoChooseActivity.EXTRA_MODE, InfoChooseActivity.MODE_MULTIPLE)
                .putExtra(InfoChooseActivity.EXTRA_MAX_CHOOSE, 2)
                .putStringArrayListExtra(InfoChooseActivity.EXTRA_DATA, new ArrayList<>(Arrays.asList("run", "swim", "ride")))
                .putStringArrayListExtra(InfoChooseActivity.EXTRA_DEFAULT_SELECTED_LIST, new ArrayList<>(Arrays.asList("ride")));
        InfoChooseActivity screen = Robolectric.buildActivity(InfoChooseActivity.class, start).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals("Interests", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        // Row 2's view is built straight from the adapter to check that the default selection
        // shows the selected mipmap.
        ImageView status = list.getAdapter().getView(2, null, list).findViewById(R.id.status_iv);
        assertEquals(R.mipmap.mis_btn_selected, shadowOf(status.getDrawable()).getCreatedFromResId());

        // Trace: "ride" is preselected, and tapping "run" makes two picks. Tapping "swim" would
        // make a third, so a toast refuses it. Tapping "ride" unselects it, and a second tap on
        // "swim" then fits, leaving ["run", "swim"].
        tap(list, 0);
        tap(list, 1);
        assertEquals(screen.getString(R.string.can_not_be_added), ShadowToast.getTextOfLatestToast());
        tap(list, 2);
        tap(list, 1);
        screen.findViewById(R.id.confirm_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("run", "swim"),
                shadowOf(screen).getResultIntent().getStringArrayListExtra(InfoChooseActivity.EXTRA_RESULT));
    }

    @Test
    public void chooseSingleKeepsTheLastTapAndCancelGivesNoResult() {
        // No title, mode or limit extras, so the screen's defaults apply. A later tap replaces the
        // earlier choice, and tapping "female" a second time leaves it chosen.
        Intent start = new Intent().putStringArrayListExtra(InfoChooseActivity.EXTRA_DATA, new ArrayList<>(Arrays.asList("male", "female")));
        InfoChooseActivity screen = Robolectric.buildActivity(InfoChooseActivity.class, start).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        tap(list, 0);
        tap(list, 1);
        tap(list, 1);
        screen.findViewById(R.id.confirm_tv).performClick();
        assertEquals(Arrays.asList("female"),
                shadowOf(screen).getResultIntent().getStringArrayListExtra(InfoChooseActivity.EXTRA_RESULT));

        // A fresh screen from the same Intent, closed by cancel, finishes with RESULT_CANCELED.
        screen = Robolectric.buildActivity(InfoChooseActivity.class, start).setup().get();
        screen.findViewById(R.id.cancel_tv).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void chooseFromAContactReturnsTheIndicesOfItsNumbers() {
        // A contact with three numbers, its flag set, and index 2 already marked.
        ConstactBean contact = new ConstactBean();
        contact.setName("Ann");
        contact.setPhoneno(new ArrayList<>(Arrays.asList("111", "222", "333")));
        contact.setFlag(true);
        contact.setSubscript(new ArrayList<>(Arrays.asList(2)));
        // Here EXTRA_DATA carries the contact itself rather than a list of texts. The two
        // positions must come back unchanged in the result.
        Intent start = new Intent().putExtra(InfoChooseActivity.EXTRA_FORM_CONTACT, InfoChooseActivity.MODE_FORM_CONTACT_Y)
                .putExtra(InfoChooseActivity.EXTRA_MODE, InfoChooseActivity.MODE_MULTIPLE)
                .putExtra(InfoChooseActivity.EXTRA_DATA, contact)
                .putExtra(InfoChooseActivity.EXTRA_POSTION, 4)
                .putExtra(InfoChooseActivity.EXTRA_SELECTED_ITEM_POSITION, 1);
        InfoChooseActivity screen = Robolectric.buildActivity(InfoChooseActivity.class, start).setup().get();
        // Tapping the first number adds index 0 after the preset 2, so the result is the Integer
        // list [2, 0].
        tap((ListView) screen.findViewById(R.id.listview), 0);
        screen.findViewById(R.id.confirm_tv).performClick();

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Arrays.asList(2, 0), result.getSerializableExtra(InfoChooseActivity.EXTRA_RESULT));
        assertEquals(4, result.getIntExtra(InfoChooseActivity.EXTRA_POSTION, -1));
        assertEquals(1, result.getIntExtra(InfoChooseActivity.EXTRA_SELECTED_ITEM_POSITION, -1));
        // The contact travels back in the result with its flag still set.
        assertTrue(((ConstactBean) result.getSerializableExtra(InfoChooseActivity.EXTRA_DATA)).getFlag());
    }
}
