/*
 * Splits a UTF-8 text message into 20-byte packets. Each packet carries a 3-byte header (source
 * id, packet count, 1-based packet index) followed by up to 17 payload bytes. Unused bytes stay as
 * spaces. debugData dumps a packet list as hex lines to the log.
 */
package com.android.lanvofen.blecorelib.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class PushUtil {
    private static PushUtil util = new PushUtil();
    //QQ
    public static final byte ID_QQ = 0x01;
    //WeChat
    public static final byte ID_WX = 0x02;
    //消息
    public static final byte ID_MSG = 0x03;
    //Facebook
    public static final byte ID_FACEBOOK = 0x04;
    //Skype
    public static final byte ID_SKYPE = 0x05;
    //twitter
    public static final byte ID_TWITTER = 0x06;
    //whatsApp
    public static final byte ID_WHATSAPP = 0x07;
    //line
    public static final byte ID_LINE = 0x08;
    public static final byte ID_ELSE = 0x09;

    private PushUtil() {

    }

    public static PushUtil getInstance() {
        return util;
    }

    /**
     * The packet count is the byte length divided by 17, rounded up. A 40-byte message gives 3
     * packets carrying 17, 17 and 6 bytes, and an empty string gives an empty list. Count and
     * index are each stored in a single byte.
     */
    public ArrayList<byte[]> packData(byte id, String data) throws UnsupportedEncodingException {

        byte[] content = data.getBytes("utf-8");
        int packCount;
        int length = content.length;
        if (length % 17 == 0) {
            packCount = length / 17;
        } else {
            packCount = length / 17 + 1;
        }
        ArrayList<byte[]> result = new ArrayList<>(packCount);

        for (int index = 0; index < packCount; index++) {
            byte[] bytes = createByte();
            bytes[0] = id;
            bytes[1] = (byte) packCount;
            bytes[2] = (byte) (index + 1);//index从1开始
            System.arraycopy(content, index * 17,
                    bytes, 3, length > 17 ? 17 : length);
            result.add(bytes);
            length -= 17;
        }
        return result;
    }

    /**
     * Space-filled rather than zero-filled, so the tail of the last packet reads as 0x20.
     */
    private byte[] createByte() {
        byte[] bytes = new byte[20];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = ' ';
        }
        return bytes;
    }


    public void debugData(ArrayList<byte[]> data) {
        StringBuilder builder = new StringBuilder();
        for (byte[] packet : data) {
            for (byte b : packet) {
                // Masking with 0xFF prints bytes as unsigned, for example 0xE4 instead of a
                // negative value.
                builder.append(String.format(Locale.ENGLISH,"%02X,", b & 0xFF));
            }
            builder.append("\n");
        }
        DebugLogger.e("debug_push_data", builder.toString());
    }


    public String msg = null;
    public static boolean isRunning = false;
}
