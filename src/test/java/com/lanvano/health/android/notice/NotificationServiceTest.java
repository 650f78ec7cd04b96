/*
 * Checks that NotificationService forwards posted phone notifications to a connected Band, and
 * that it holds them back while the static isReceiveNotice flag is false. Each test starts with a
 * band in range and connected, and a created service. post() builds a notification, hands it
 * straight to onNotificationPosted, then runs the main looper so the send reaches the band. Each
 * entry in band.messages() pairs a PushUtil app id with the text "title: body".
 */
package com.lanvano.health.android.notice;

import static com.lanvano.health.android.service.BandRunner.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.android.lanvofen.blecorelib.utils.PushUtil;
import com.lanvano.health.android.service.BandRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.band.Band;

/** The phone's notices reach the connected band, but not while an update runs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Band band;
    private NotificationService service;

    @Before
    public void connectBand() {
        band = BandRunner.bandInRange();
        BandRunner.connect(band);
        service = Robolectric.buildService(NotificationService.class).create().get();
    }

    @After
    public void bandAway() {
        band.goOutOfRange();
        // isReceiveNotice is static and outlives the test, so it is set back to true to keep later
        // tests from losing their notices.
        NotificationService.isReceiveNotice = true;
    }

    private void post(String app, String title, String text) {
        Notification notification = new Notification.Builder(service, "chat").setContentTitle(title).setContentText(text).build();
        // The package name is passed as both the package and the op package, with notification id
        // 1.
        service.onNotificationPosted(new StatusBarNotification(app, app, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis()));
        idle();
    }

    @Test
    public void noticesOfTwoAppsReachTheBandWithTheirIds() {
        post("com.tencent.mm", "Ann", "Lunch?");
        // The longer text checks that a message of this length arrives whole, and in the order it
        // was posted.
        post("com.whatsapp", "Bob", "The train is late, I will be there at half past seven");
        assertArrayEquals(new Object[]{PushUtil.ID_WX, "Ann: Lunch?"}, band.messages().get(0));
        assertArrayEquals(new Object[]{PushUtil.ID_WHATSAPP, "Bob: The train is late, I will be there at half past seven"},
                band.messages().get(1));
    }

    @Test
    public void noNoticeReachesTheBandDuringAnUpdate() {
        NotificationService.isReceiveNotice = false;
        post("com.tencent.mobileqq", "Ann", "Lunch?");
        assertTrue(band.messages().isEmpty());
    }
}
