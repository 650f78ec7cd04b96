package com.lanvofen.morellato.m02;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.io.FileOutputStream;

import standin.band.Band;
import standin.server.StandinServer;

/**
 * Starts the app here (the README's start command; surefire's default includes skip this class).
 * Under Robolectric: the stand-in server and the stand-in band run, App is created, MainService
 * runs as Android would start it, and the launcher HomeActivity opens as at a first start: it opens
 * LoginActivity, where a new user logs in with the account the runner added on the server, and
 * login opens HomeActivity again. The home tab's visible texts are printed and the screen drawn to
 * target/home.png; then the band is bound from the device tab, as a user does by tapping its header
 * (the app then binds it to the account on the server and asks for newer band firmware), and that
 * tab is printed and drawn to target/device.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandinServer server = StandinServer.start();
        NetWorkManager.getInstance().setBaseUrl(server.baseUrl());
        StandinServer.Account account = server.addAccount("13800001111", "", "secret");
        server.addModel("Watch", "M-02", "h108c", "120");
        System.out.println("stand-in server at " + server.baseUrl() + ", account 13800001111 added");

        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        }

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Band band = new Band("C0:11:22:33:44:55", "M-02", "1.2.0.5", "1.0.0.3", 80);
        band.comeInRange();
        band.walk(4321, 3100, 152000);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.out.println("stand-in band " + band.getName() + " " + band.getAddress() + " in range");

        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        System.out.println("no session yet: the launcher opened " + login.getLocalClassName());
        ((EditText) login.findViewById(R.id.login_account_et)).setText("13800001111");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 250 && !login.isFinishing(); i++) {
            idle();
            Thread.sleep(20);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        show(home, "home");

        home.findViewById(R.id.home_tab_device_tv).performClick();
        idle();
        home.findViewById(R.id.ll_device).performClick();
        // On the bond the app asks the server for newer band firmware; its answer comes on the main looper.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        show(home, "device");
        System.out.println("bands bound to the account on the server: " + account.devices.size());
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(HomeActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " screen, visible texts:");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen drawn to " + png.getPath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
