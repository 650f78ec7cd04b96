/*
 * Checks how SoftwareManager parses version strings from the band, the server and the UI firmware
 * into a firmware code plus main, major and minor parts, and when it reports that an update is
 * needed. It also checks how PushUtil cuts a message into 20-byte packets. The update test works
 * on the shared manager and calls reSet first, so no state from earlier tests leaks in.
 */
package com.android.lanvofen.blecorelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.ota.SoftwareManager.SoftwareInfo;
import com.android.lanvofen.blecorelib.utils.PushUtil;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The band's versions as the app reads and compares them, and the packets of a pushed message. */
public class VersionAndPushTest {

    /**
     * Joins the five parsed fields with bars in a fixed order (firmware code, main, major, minor,
     * version code), so one assertion checks them all.
     */
    private static String parts(SoftwareInfo info) {
        return info.getFirmwareCode() + "|" + info.getMain() + "|" + info.getMajor() + "|" + info.getMinor() + "|" + info.getVersionCode();
    }

    @Test
    public void deviceServerAndUiVersionsAreParsed() {
        assertEquals("1|2|0|5|1.2.0.5", parts(SoftwareManager.parserFromDevice("1.2.0.5", 7)));
        // Two parts: the second, when 10 or more, holds major and minor as its two digits.
        assertEquals("0|2|1|5|0.2.1.5", parts(SoftwareManager.parserFromDevice("2.15", 0)));
        // With three parts there is no firmware code, so it stays 0 and the parts fill main, major
        // and minor.
        assertEquals("0|3|0|4|0.3.0.4", parts(SoftwareManager.parserFromDevice("3.0.4", 0)));
        // A part that is no number keeps the raw text.
        assertEquals("v1.x", SoftwareManager.parserFromDevice("v1.x", 0).getVersionCode());

        // A four-digit server string is split digit by digit: "1206" gives 1, 2, 0 and 6. The true
        // flag is kept and read back through isNeedDecode.
        SoftwareInfo server = SoftwareManager.parserFromService(true, "1206");
        assertEquals("1|2|0|6|1206", parts(server));
        assertTrue(server.isNeedDecode());
        // A dotted string from the server is not parsed, and its version code comes back null.
        assertNull(SoftwareManager.parserFromService(false, "12.0.6").getVersionCode());

        assertEquals("1|2|3|4|1234", parts(SoftwareManager.parserUiVersion("2.3.4")));
        assertEquals("5|2|3|4|1234", parts(SoftwareManager.parserUiVersion("5.2.3.4")));
    }

    @Test
    public void anUpdateIsNeededOnlyForANewerServerVersion() {
        SoftwareManager.reSet();
        SoftwareManager manager = SoftwareManager.getManager();
        // A fresh manager that holds no versions reports no update.
        assertFalse(manager.isNeedUpdate());
        final List<String> told = new ArrayList<>();
        manager.setOnSoftwareUpdateListener(new SoftwareManager.OnSoftwareUpdateListener() {
            @Override
            public void update(String version) {
                told.add(version);
            }
        });
        // Handing over the device version calls the listener once, with the raw version string.
        manager.deviceSoftwareInfo(SoftwareManager.parserFromDevice("1.2.0.5", 0));
        assertEquals(Arrays.asList("1.2.0.5"), told);

        manager.setLastFirmware(SoftwareManager.parserFromService(false, "1206"));
        assertTrue(manager.isNeedUpdate());
        manager.setLastFirmware(SoftwareManager.parserFromService(false, "1205"));
        assertFalse(manager.isNeedUpdate());
        manager.setLastFirmware(SoftwareManager.parserFromService(false, "1130"));
        assertFalse(manager.isNeedUpdate());

        // With no device UI version set, no UI update is offered. After 0.1.0 (main 0, major 1,
        // minor 0) is set, server 1011 is newer because its minor is 1.
        manager.setLastUiSoftwareInfo(SoftwareManager.parserFromService(true, "1011"));
        assertFalse(manager.isNeedUpdateUI());
        manager.setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion("0.1.0"));
        assertTrue(manager.isNeedUpdateUI());

        // A reset clears the versions of the old manager, and the new one has no listener.
        SoftwareManager.reSet();
        // The old reference is checked here, so reSet has to clear the existing instance, not only
        // replace it.
        assertNull(manager.getDeviceSoftwareInfo());
        SoftwareManager.getManager().deviceSoftwareInfo(SoftwareManager.parserFromDevice("1.2.0.6", 0));
        assertEquals(1, told.size());
    }

    @Test
    public void messagesAreSplitInto20BytePackets() throws Exception {
        String text = "0123456789abcdefghijklmnopqrstuvwxyzABCD";
        // The 40 ASCII bytes at 17 text bytes per packet make 3 packets, holding 17, 17 and 6
        // bytes.
        ArrayList<byte[]> packets = PushUtil.getInstance().packData(PushUtil.ID_WX, text);
        assertEquals(3, packets.size());
        for (int i = 0; i < 3; i++) {
            // Each packet begins with the app id, the total packet count and a 1-based index.
            // Those 3 header bytes leave 17 bytes of text in a 20-byte packet.
            assertArrayEquals(new byte[]{PushUtil.ID_WX, 3, (byte) (i + 1)}, Arrays.copyOf(packets.get(i), 3));
        }
        assertEquals("0123456789abcdefg", new String(packets.get(0), 3, 17, StandardCharsets.UTF_8));
        // The last packet carries the 6 bytes left, padded with spaces.
        assertEquals("yzABCD           ", new String(packets.get(2), 3, 17, StandardCharsets.UTF_8));
        // Empty text produces no packets at all.
        assertTrue(PushUtil.getInstance().packData(PushUtil.ID_QQ, "").isEmpty());
        // Text is counted in UTF-8 bytes: 6 three-byte characters fill 18 bytes, two packets.
        assertEquals(2, PushUtil.getInstance().packData(PushUtil.ID_MSG, "\u4f60\u597d\u4f60\u597d\u4f60\u597d").size());
    }
}
