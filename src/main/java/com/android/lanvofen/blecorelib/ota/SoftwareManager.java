/*
 * Keeps, in one process-wide instance, the newest firmware and UI versions and the versions the
 * connected device reports. It also parses version strings from the device or the server into
 * SoftwareInfo. isNeedUpdate and isNeedUpdateUI compare main, then major, then minor to decide
 * whether an upgrade is due. Setting the device firmware version pushes its versionCode to the
 * registered listener. reSet swaps in a fresh instance, so references taken earlier from
 * getManager keep pointing at the old, cleared object.
 */
package com.android.lanvofen.blecorelib.ota;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.Locale;

public class SoftwareManager {
    /**
     * Created eagerly at class load and replaced only by reSet.
     */
    private static SoftwareManager manager = new SoftwareManager();
    private SoftwareInfo lastSoftwareInfo;
    private SoftwareInfo lastUiSoftwareInfo;
    private SoftwareInfo deviceSoftwareInfo;
    private SoftwareInfo deviceUiSoftwareInfo;
    private OnSoftwareUpdateListener listener;
    private String url;

    public void url(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }

    private SoftwareManager() {
    }

    public static SoftwareManager getManager() {
        return manager;
    }

    /**
     * Nulls the four version fields on the current instance before replacing it, so any caller
     * still holding the old reference reads null versions. The listener and url are not cleared
     * there but are simply left behind on the old object.
     */
    public static void reSet() {
        if (manager != null) {
            manager.lastSoftwareInfo = null;
            manager.lastUiSoftwareInfo = null;
            manager.deviceSoftwareInfo = null;
            manager.deviceUiSoftwareInfo = null;
        }
        manager = new SoftwareManager();
    }

    public void setLastFirmware(SoftwareInfo firmware) {
        this.lastSoftwareInfo = firmware;
    }

    public void setLastUiSoftwareInfo(SoftwareInfo info) {
        this.lastUiSoftwareInfo = info;
    }

    public SoftwareInfo getLastFirmware() {
        return lastSoftwareInfo;
    }

    public SoftwareInfo getLastUiSoftwareInfo() {
        return lastUiSoftwareInfo;
    }

    public void deviceSoftwareInfo(SoftwareInfo firmware) {
        this.deviceSoftwareInfo = firmware;
        // Notifies at once, so the listener sees each device version as soon as it is recorded.
        firmWareChange();
    }

    /**
     * Does nothing unless both a listener and a device firmware version are present. Being public,
     * it can also re-send the current version on demand.
     */
    public void firmWareChange() {
        if (listener != null && deviceSoftwareInfo != null) {
            listener.update(deviceSoftwareInfo.versionCode);
        }
    }

    public SoftwareInfo getDeviceSoftwareInfo() {
        return deviceSoftwareInfo;
    }

    /**
     * Compares main, major, minor in order and ignores firmwareCode. For example, latest 2.0.0
     * against device 1.9.9 gives true on main, while 1.2.3 against 1.3.0 gives false on major.
     * Equal versions, or a missing side, give false.
     */
    public boolean isNeedUpdate() {
        if (lastSoftwareInfo == null || deviceSoftwareInfo == null) {
            return false;
        }
        if (lastSoftwareInfo.getMain() > deviceSoftwareInfo.getMain()) {
            return true;
        }
        if (lastSoftwareInfo.getMain() == deviceSoftwareInfo.getMain()) {
            if (lastSoftwareInfo.getMajor() > deviceSoftwareInfo.getMajor()) {
                return true;
            }
            if (lastSoftwareInfo.getMajor() == deviceSoftwareInfo.getMajor()) {
                if (lastSoftwareInfo.getMinor() > deviceSoftwareInfo.getMinor()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNeedUpdateUI() {
        // Reads the field directly, not getDeviceUiSoftwareInfo, so the result is false until the
        // device UI version is set or that getter has created its default.
        if (lastUiSoftwareInfo == null || deviceUiSoftwareInfo == null) {
            return false;
        }
        if (lastUiSoftwareInfo.getMain() > deviceUiSoftwareInfo.getMain()) {
            return true;
        }
        if (lastUiSoftwareInfo.getMain() == deviceUiSoftwareInfo.getMain()) {
            if (lastUiSoftwareInfo.getMajor() > deviceUiSoftwareInfo.getMajor()) {
                return true;
            }
            if (lastUiSoftwareInfo.getMajor() == deviceUiSoftwareInfo.getMajor()) {
                if (lastUiSoftwareInfo.getMinor() > deviceUiSoftwareInfo.getMinor()) {
                    return true;
                }
            }
        }
        return false;
    }

    //解析来自设备的数据
    public static final SoftwareInfo parserFromDevice(String version, int deviceSeq) {
        SoftwareInfo info = new SoftwareInfo();
        info.deviceSeq = deviceSeq;
        // The regex escape makes the split happen on a literal dot.
        String[] version_code = version.split("\\.");
        int param = 0;
        try {
            // Only with four or more segments is the first segment taken as firmwareCode.
            // Otherwise firmwareCode stays 0.
            if (version_code.length >= 4) {
                info.firmwareCode = Integer.valueOf(version_code[param++]);
            }
            info.main = Integer.valueOf(version_code[param++]);
            int temp = Integer.valueOf(version_code[param++]);
            info.major = temp >= 10 ? temp / 10 : temp;
            info.minor = temp >= 10 ? temp % 10 : Integer.valueOf(version_code[param++]);
            info.versionCode = String.format(Locale.ENGLISH,"%d.%d.%d.%d",
                    info.firmwareCode, info.main, info.major, info.minor);
        } catch (Exception e) {
            // On a bad number or too few segments, the raw string becomes versionCode. Fields
            // already parsed keep their values: "1.2" leaves main 1 and major 2, then fails
            // reading minor.
            info.versionCode = version;
        }
        DebugLogger.e("debug_version", version);
        return info;
    }

    //解析来自服务器的数据
    public static final SoftwareInfo parserFromService(boolean isNeedDecode, String version) {
        SoftwareInfo info = new SoftwareInfo();
        info.isNeedDecode = isNeedDecode;
        // Only an exact four-character string is parsed, one digit per field. "1203" gives
        // firmware 1, main 2, major 0, minor 3. Any other length leaves versionCode null and every
        // number 0.
        if (version.length() == 4) {
            try {
                info.firmwareCode = Integer.valueOf(version.substring(0, 1));
                info.main = Integer.valueOf(version.substring(1, 2));
                info.major = Integer.valueOf(version.substring(2, 3));
                info.minor = Integer.valueOf(version.substring(3, 4));
            } catch (Exception e) {
            }
            // Set even when a digit failed to parse, in which case the fields after the bad
            // character stay 0.
            info.versionCode = version;
        }
        DebugLogger.e("debug_version", version);
        return info;
    }

    /**
     * Any input with fewer than four segments gets firmwareCode 1, and its first three segments
     * become main, major and minor. The built versionCode always starts with the digit 1 and
     * concatenates the fields without separators. "2.0.1" gives "1201", and a multi-digit field
     * makes the string longer.
     */
    public static final SoftwareInfo parserUiVersion(String version) {
        SoftwareInfo info = new SoftwareInfo();
        String[] version_code = version.split("\\.");
        int param = 0;
        try {
            if (version_code == null || version_code.length < 4) {
                info.firmwareCode = 1;
            } else {
                info.firmwareCode = Integer.valueOf(version_code[param++]);
            }
            info.main = Integer.valueOf(version_code[param++]);
            info.major = Integer.valueOf(version_code[param++]);
            info.minor = Integer.valueOf(version_code[param++]);
            info.versionCode = String.format(Locale.ENGLISH,"%d%d%d%d",
                    1, info.main, info.major, info.minor);
        } catch (Exception e) {
            info.versionCode = version;
        }
        DebugLogger.e("debug_version", version);
        return info;
    }


    /**
     * Lazily stores a default of firmwareCode 1, versionCode "1000" and all other fields 0. Later
     * calls return that same object, and after the first call isNeedUpdateUI compares against it
     * instead of returning false.
     */
    public SoftwareInfo getDeviceUiSoftwareInfo() {
        if (deviceUiSoftwareInfo == null) {
            deviceUiSoftwareInfo = new SoftwareInfo();
            deviceUiSoftwareInfo.firmwareCode = 1;
            deviceUiSoftwareInfo.versionCode = "1000";
        }
        return deviceUiSoftwareInfo;
    }

    public void setDeviceUiSoftwareInfo(SoftwareInfo deviceUiSoftwareInfo) {
        this.deviceUiSoftwareInfo = deviceUiSoftwareInfo;
    }

    /**
     * Main, major, minor, firmwareCode and versionCode have no setters. Only the enclosing class's
     * parsers and getDeviceUiSoftwareInfo write them, through private field access.
     */
    public static final class SoftwareInfo {
        private int deviceSeq;
        private int firmwareCode;
        private int main;
        private int major;
        private int minor;
        private String versionCode;
        private String protocolVersion;
        /**
         * 是否需要加密固件更新
         */
        private boolean isNeedDecode;

        public String getProtocolVersion() {
            return protocolVersion;
        }

        public void setProtocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        public int getDeviceSeq() {
            return deviceSeq;
        }

        public void setDeviceSeq(int deviceSeq) {
            this.deviceSeq = deviceSeq;
        }

        public int getMain() {
            return main;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getFirmwareCode() {
            return firmwareCode;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public boolean isNeedDecode() {
            return isNeedDecode;
        }
    }

    /**
     * Holds a single listener, so a new one replaces the previous one.
     */
    public void setOnSoftwareUpdateListener(OnSoftwareUpdateListener listener) {
        this.listener = listener;
    }

    public void removeOnSoftwareUpdateListener() {
        this.listener = null;
    }

    public interface OnSoftwareUpdateListener {
        void update(String version);
    }
}
