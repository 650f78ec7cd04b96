/*
 * Opens the sport list and taps its RecyclerView rows, reading dialogs, toasts and started Intents
 * through Robolectric shadows. Run at position 0 goes through a confirm dialog to the detail
 * screen with a SportBean extra. Position 2 depends on whether a band address is stored in
 * Settings and whether that band is connected.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.StepScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mltcode.blecorelib.mode.SportsMode;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.SportBean;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sport list: a tap asks to start the sport; sports other than run and walk need a band. */
@RunWith(RobolectricTestRunner.class)
public class SportChoiceTest {

    /**
     * RecyclerView makes no view holders until it is measured and laid out, so the list gets a
     * 1080x1920 size first. The position must then lie on screen, or
     * findViewHolderForAdapterPosition returns null.
     */
    private static void tap(SportActivity sport, int position) {
        RecyclerView list = sport.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void runAsksThenOpensTheSportWithItsBean() {
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        tap(sport, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is found through the dialog's decor view, since the dialog is not in the
        // activity's view hierarchy.
        assertEquals(sport.getString(R.string.sport_run), text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        // OK starts SportDetailActivity, and the bean travels as a Serializable under the key
        // "SportBean".
        dialog.findViewById(R.id.dialog_ok_btn).performClick();

        Intent open = shadowOf(sport).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), open.getComponent().getClassName());
        SportBean bean = (SportBean) open.getSerializableExtra("SportBean");
        assertEquals(SportsMode.RUNNING, bean.mode);
        assertEquals(R.mipmap.ic_sport_run2, bean.icon);
        assertEquals(sport.getString(R.string.sport_run), bean.name);
    }

    @Test
    public void otherSportsNeedABoundAndConnectedBand() {
        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        // Rope skipping with no band bound: the tap is ignored.
        tap(sport, 2);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Bound but not connected: asked to connect, still no dialog.
        Settings.bracelet().putString("key_latst_connected_mac", "C0:11:22:33:44:55");
        tap(sport, 2);
        assertEquals(sport.getString(R.string.please_connect_device), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // No screen is started either.
        assertNull(shadowOf(sport).getNextStartedActivity());
    }
}
