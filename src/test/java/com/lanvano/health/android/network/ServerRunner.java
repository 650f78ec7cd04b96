package com.lanvano.health.android.network;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvofen.commcenter.utils.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/** Runs the stand-in server for the server jobs' tests and waits for OkHttp's threads. */
public final class ServerRunner {
    private ServerRunner() {
    }

    /** A server on a free loopback port, with NetWorkManager pointed at it. */
    public static StandinServer start() {
        try {
            StandinServer server = StandinServer.start();
            NetWorkManager.getInstance().setBaseUrl(server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account of server, signed in as login leaves it: the session cached and auto_login on. */
    public static StandinServer.Account signIn(StandinServer server) {
        StandinServer.Account account = server.addAccount("13800001111", "", "secret");
        UserBean.getInstance().userid = String.valueOf(account.userId);
        UserBean.getInstance().sn = server.openSession(account);
        Context app = RuntimeEnvironment.getApplication();
        UserTempData.cacheUserBean(app);
        SPUtils.setBooleanValue(app, "auto_login", true);
        return account;
    }

    /** Runs the main looper until done holds (the answers are posted to it), for at most 10 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
