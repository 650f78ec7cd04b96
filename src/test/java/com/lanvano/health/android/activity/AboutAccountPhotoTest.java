/*
 * Robolectric tests that build the About, account-binding and photo pager screens from intents and
 * check what their views show. The account test sets fields on the shared UserBean singleton
 * before each build, so the screen reads whatever was set last. The photo pager runs in one of
 * three ways picked by extras: a plain list of paths, a choose flag with a limit, or a save flag.
 * The save test serves pictures from a local HttpServer and waits for the toast the pager shows
 * after its download finishes.
 */
package com.lanvano.health.android.activity;

import static com.lanvano.health.android.activity.StepScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.lanvano.health.android.entity.PhotoPickerImage;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.ServerRunner;
import com.lanvofen.morellato.m02.BuildConfig;
import com.lanvofen.morellato.m02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

/** About, the bound account, and the photo pager in its browse, choose and save modes. */
@RunWith(RobolectricTestRunner.class)
public class AboutAccountPhotoTest {

    @Test
    public void aboutShowsTheInstalledVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected text is the letter V followed by the build's version name, so a version
        // name of 1.0 would read V1.0.
        assertEquals("V" + BuildConfig.VERSION_NAME, text(about, R.id.version_tv));
    }

    @Test
    public void accountShowsThePhoneMaskedAndOtherwiseTheEmail() {
        // The screen reads these singleton fields in onCreate, so they must be set before the
        // activity is built.
        UserBean.getInstance().mobileNo = "13812345678";
        UserBean.getInstance().email = "abcdef@mail.com";
        Activity phone = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        assertEquals(phone.getString(R.string.iphone_acount), text(phone, R.id.tv_phone_acount));
        // The expected mask keeps the first three and the last four digits: 13812345678 becomes
        // 138, four stars, 5678.
        assertEquals("138****5678", text(phone, R.id.tv_phone_number));

        // Only the phone number is cleared; the email set above stays in place, and with no phone
        // the screen falls back to it.
        UserBean.getInstance().mobileNo = "";
        Activity email = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        assertEquals(email.getString(R.string.email_account), text(email, R.id.tv_phone_acount));
        // The expected text keeps ab and the domain and puts four stars in place of cdef.
        assertEquals("ab****@mail.com", text(email, R.id.tv_phone_number));
    }

    @Test
    public void browseModeCountsPagesAndTapTogglesTheTitle() {
        // Two paths with the current item at index 1, so the counter reads index plus one over the
        // list size, 2/2.
        Intent intent = new Intent().putStringArrayListExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST,
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg")))
                .putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, 1);
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        // Runs the work posted to the main looper so the pager's views are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", text(pager, R.id.serial_number_tv));
        // Without a flag extra the commit button stays hidden.
        assertEquals(View.GONE, pager.findViewById(R.id.commit_btn).getVisibility());

        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        assertEquals(2, viewPager.getAdapter().getCount());
        // The first tap hides the title bar and the second brings it back; the selection bar stays
        // gone throughout in this mode.
        viewPager.getChildAt(0).performClick();
        assertEquals(View.GONE, pager.findViewById(R.id.title_layout).getVisibility());
        viewPager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.selected_layout).getVisibility());
    }

    @Test
    public void chooseModeKeepsToTheLimitAndReturnsTheChoice() {
        ArrayList<PhotoPickerImage> images = new ArrayList<>(Arrays.asList(
                new PhotoPickerImage("/sdcard/DCIM/a.jpg", "a.jpg", 1L),
                new PhotoPickerImage("/sdcard/DCIM/b.jpg", "b.jpg", 2L)));
        // EXTRA_DEFAULT_COUNT of 1 is the most pictures that may be chosen.
        Intent intent = new Intent()
                .putExtra(PhotoPagerActivity.EXTRA_FLAG, PhotoPagerActivity.FLAG_CHOOSE)
                .putExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, images)
                .putExtra(PhotoPagerActivity.EXTRA_DEFAULT_COUNT, 1);
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox select = pager.findViewById(R.id.selected_cbox);
        select.setChecked(true);
        String done = pager.getString(R.string.mis_action_done);
        // The button text is formatted from the done label, the count chosen so far (1) and the
        // limit (1).
        assertEquals(pager.getString(R.string.mis_action_button_string, done, 1, 1), text(pager, R.id.commit_btn));

        // The second picture would pass the limit of one, so it stays unchosen.
        ((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After the page moves, the checkbox shows the second picture's state, and the attempt to
        // check it is undone because one choice already meets the limit.
        assertFalse(select.isChecked());
        select.setChecked(true);
        assertFalse(select.isChecked());

        pager.findViewById(R.id.commit_btn).performClick();
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // The result carries only the first picture's path, under the key select_result.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"),
                shadowOf(pager).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveDownloadsTheShownPictureAndTellsAFailure() throws Exception {
        // Native graphics mode on this test lets the bitmap be encoded as a real PNG for the
        // server to send.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pictures.createContext("/", exchange -> {
            // Only /p.jpg gets the PNG with status 200; any other path gets 404, and a length of
            // -1 tells the server no body follows.
            byte[] body = exchange.getRequestURI().getPath().equals("/p.jpg") ? png.toByteArray() : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pictures.start();
        try {
            String base = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/";
            // The first round expects the success toast and the second the failure toast.
            for (String name : Arrays.asList("p.jpg", "missing.jpg")) {
                // Opened on the second picture, the other one first.
                String other = name.equals("p.jpg") ? "missing.jpg" : "p.jpg";
                Intent intent = new Intent().putExtra(PhotoPagerActivity.EXTRA_IMAGE_SAVE, true).putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, 1)
                        .putStringArrayListExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, new ArrayList<>(Arrays.asList(base + other, base + name)));
                PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
                assertEquals(pager.getString(R.string.save), text(pager, R.id.commit_btn));
                // Clearing the toasts first keeps the wait below from seeing the toast left by the
                // previous round.
                ShadowToast.reset();
                pager.findViewById(R.id.commit_btn).performClick();
                // The download does not finish during the click, so this polls until some toast
                // has been shown.
                ServerRunner.await(() -> ShadowToast.getTextOfLatestToast() != null);
                int told = name.equals("p.jpg") ? R.string.download_success : R.string.download_fail;
                assertEquals(pager.getString(told), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Stopping in finally closes the server even when an assertion fails.
            pictures.stop(0);
        }
    }
}
