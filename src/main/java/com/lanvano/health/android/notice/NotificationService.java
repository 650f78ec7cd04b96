/*
 * Passes each notice posted on the phone on to the connected bracelet. The text is built from the
 * notice's title and body, tagged with an id for the app that posted it, split into packets by
 * PushUtil, and sent one packet at a time. The static isReceiveNotice flag lets other code turn
 * forwarding off and on again.
 */
package com.lanvano.health.android.notice;

import android.app.Notification;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.android.lanvofen.blecorelib.utils.PushUtil;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.manager.CmdSender;

import java.io.UnsupportedEncodingException;

/**
 * Listens to the phone's notifications for the bracelet. isReceiveNotice is false while a
 * firmware update runs, when no notice may be passed on.
 */
public class NotificationService extends NotificationListenerService {
    /**
     * Static and public, so code outside the service can change it while the service keeps
     * running. Notices posted while it is false are dropped, not queued.
     */
    public static boolean isReceiveNotice = true;

    /**
     * A notice is sent to the connected band as its app's PushUtil id and "title: text", in
     * PushUtil's packets.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        CmdSender sender = BraceletManager.getManager().getCmdSender();
        // A null sender leaves nothing to send to, so the notice is skipped.
        if (!isReceiveNotice || sender == null) {
            return;
        }
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        // With the title "Hi" and the text "See you", the message is "Hi: See you". Without a
        // title it is only the text, and with neither it is "".
        String message = (title == null ? "" : title + ": ") + (text == null ? "" : text);
        try {
            // packData may throw for its text encoding. In that case no packet of this notice is
            // sent.
            for (byte[] packet : PushUtil.getInstance().packData(getAppId(sbn.getPackageName()), message)) {
                sender.sendPushData(packet);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Apps the band knows get their own PushUtil id, picked by package name.
     */
    private byte getAppId(String packageName) {
        switch (packageName) {
            case "com.tencent.mobileqq":
                return PushUtil.ID_QQ;
            case "com.tencent.mm":
                return PushUtil.ID_WX;
            case "com.facebook.katana":
                return PushUtil.ID_FACEBOOK;
            case "com.skype.raider":
                return PushUtil.ID_SKYPE;
            case "com.twitter.android":
                return PushUtil.ID_TWITTER;
            case "com.whatsapp":
                return PushUtil.ID_WHATSAPP;
            case "jp.naver.line.android":
                return PushUtil.ID_LINE;
            default:
                // Any other app counts as messages only when it is the phone's default SMS app. If
                // there is no default SMS app, equals returns false and the id is ID_ELSE.
                return packageName.equals(Telephony.Sms.getDefaultSmsPackage(this)) ? PushUtil.ID_MSG : PushUtil.ID_ELSE;
        }
    }
}
