/*
 * Stand-in for the watch ("band"), a device these machines lack; BandLink stands in for its
 * Bluetooth LE link. It holds what a band holds (address, name, firmware and UI version, battery,
 * every setting written to it, alarms, display items, time styles, message switches, contacts, the
 * phone's notices) and answers as a band does: a setting written is stored, a read reports the
 * stored value, a check reports what its sensor reads, a reset brings back the defaults, an OTA
 * file is taken with progress, a notice is put back together from its packets.
 * What it measures or records (heart rate, blood pressure and oxygen, temperature, steps, sleep,
 * sport sessions, live sport data) comes only from its runner (a test or the start runner) through
 * wear, walk, sleep, sportData and pressSport.
 * An update image names what it holds in its bytes, as plain ASCII text "band-firmware=1.2.1.0"
 * or "band-ui=1.0.0.4" anywhere in it: the runner that gives the stand-in server an image writes
 * it there (a UI image is served encoded, as the app decodes it before sending). Once an image is
 * all taken, the band runs that version and reports it from its next connection on; an image that
 * names none is refused.
 */
package standin.band;

import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.DrinkWater;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Band {
    /** Each setting a "setX" command writes under X, and the answer a "readX" gives for it. */
    private static final Map<String, String> ANSWERS = new LinkedHashMap<>();

    static {
        ANSWERS.put("SportTarget", "onTargetReceived");
        ANSWERS.put("GestureEnable", "onGestureSwitchReceived");
        ANSWERS.put("Longsit", "onLongsitReceived");
        ANSWERS.put("NotRemind", "onNotRemindReceied");
        ANSWERS.put("DrinkWaterAlarm", "onDrinkWaterAlarmReceiver");
        ANSWERS.put("DrinkWater", "onDrinkWaterReceived");
        ANSWERS.put("AllDayHeartrate", "onAlldayHeartrateReceived");
        ANSWERS.put("AllDayBP", "onAlldayBpReceived");
        ANSWERS.put("AllDayBO", "onAlldayBoReceived");
        ANSWERS.put("AllDayTEMP", "onAlldayTempReceived");
        ANSWERS.put("HeartrateAlarm", "onHeartrateAlarmReceived");
        ANSWERS.put("NoticeWays", "onNoticeWaysReceived");
        ANSWERS.put("Clock", "onClockReceived");
        ANSWERS.put("DisplayItems", "onDisplayItemsReceived");
        ANSWERS.put("TimeStyle", "onTimeStyleReceived");
        ANSWERS.put("MessageSwitch", "onMessageSwitchReceived");
        ANSWERS.put("SportsUnit", "onSportsUnitReceived");
    }

    private static final int OTA_PACKET = 4096;
    private static final Pattern IMAGE = Pattern.compile("band-(firmware|ui)=([0-9.]+)");
    private static final int SCREENS = 6;
    private static final int FACES = 4;

    private final String address;
    private final String name;
    private String firmware;
    private String uiVersion;
    private final int battery;
    BandLink link;

    private final Map<String, Object[]> settings = new HashMap<>();
    /** Records made while no phone was connected, sent on the next sync. */
    private final List<Object[]> records = new ArrayList<>();
    private boolean bound;
    private int vibrations;
    /** The phone's notices, each {app id, text}, and the packets so far of the one coming in. */
    private final List<Object[]> messages = new ArrayList<>();
    private final ByteArrayOutputStream notice = new ByteArrayOutputStream();

    private int heartRate;
    private int high;
    private int low;
    private int oxygen;
    private float temperature;

    private String day;
    private int steps;
    private int metres;
    private int calories;

    private SportsMode sportMode;
    private SportsState sportState = SportsState.STOP;
    private long sportStart;
    private SprotProcessBean live;
    private int heartSum;
    private int heartCount;
    private int heartMax;

    public Band(String address, String name, String firmware, String uiVersion, int battery) {
        this.address = address;
        this.name = name;
        this.firmware = firmware;
        this.uiVersion = uiVersion;
        this.battery = battery;
        reset();
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public synchronized String getFirmware() {
        return firmware;
    }

    public synchronized String getUiVersion() {
        return uiVersion;
    }

    /** The stored arguments of the setting "setX" wrote, e.g. setting("SportTarget")[0]. */
    public synchronized Object[] setting(String key) {
        return settings.get(key);
    }

    public synchronized boolean isBound() {
        return bound;
    }

    public synchronized SportsState sportState() {
        return sportState;
    }

    /** The notices the phone sent, in order, each {Byte app id, String text}. */
    public synchronized List<Object[]> messages() {
        return new ArrayList<>(messages);
    }

    /** How many times the band vibrated to be found. */
    public synchronized int vibrations() {
        return vibrations;
    }

    public void comeInRange() {
        BandLink.arrive(this);
    }

    public void goOutOfRange() {
        BandLink.leave(this);
    }

    /** What the sensors read from the wearer now; 0 means the sensor reads nothing. */
    public synchronized void wear(int heartRate, int high, int low, int oxygen, float temperature) {
        this.heartRate = heartRate;
        this.high = high;
        this.low = low;
        this.oxygen = oxygen;
        this.temperature = temperature;
    }

    /** The wearer walks: steps, metres and calories (thousandths of a kcal) add to today's count. */
    public synchronized void walk(int steps, int metres, int calories) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        if (!today.equals(day)) {
            day = today;
            this.steps = 0;
            this.metres = 0;
            this.calories = 0;
        }
        this.steps += steps;
        this.metres += metres;
        this.calories += calories;
        report("onStepReceived", this.steps, this.metres, this.calories, System.currentTimeMillis());
    }

    /** The wearer slept and woke now; the night's segments are recorded. */
    public synchronized void sleep(List<Sleep> night) {
        report("onSleepReceived", new ArrayList<>(night), System.currentTimeMillis());
    }

    /** Live data of the running sport session, sent to the phone while the session runs. */
    public synchronized void sportData(SprotProcessBean data) {
        if (sportState != SportsState.START) {
            return;
        }
        live = data;
        if (data.getHeartRate() > 0) {
            heartSum += data.getHeartRate();
            heartCount++;
            heartMax = Math.max(heartMax, data.getHeartRate());
        }
        answer("onSportsProcessDataReceive", data);
    }

    /** The wearer starts, pauses or stops a sport on the band itself. */
    public synchronized void pressSport(SportsMode mode, SportsState state) {
        answer("onSportsStateReceived", mode, state);
        sport(mode, state);
    }

    synchronized void receive(BandLink from, String command, Object[] args) {
        long now = System.currentTimeMillis();
        boolean on = args.length > 0 && args[0] == SwithMode.ON;
        switch (command) {
            case "readAll":
                bound = true;
                for (String key : ANSWERS.keySet()) {
                    answer(ANSWERS.get(key), settings.get(key));
                }
                answerBattery();
                return;
            case "readBattery":
                answerBattery();
                return;
            case "findDevice":
                vibrations++;
                return;
            case "setReset":
                reset();
                return;
            case "unbindDevice":
                bound = false;
                from.drop(this);
                return;
            case "sendCheckHeartRate":
                if (on && heartRate > 0) {
                    answer("onHeartrateReceived", heartRate, now);
                }
                return;
            case "sendCheckBloodPressure":
                if (on && high > 0) {
                    answer("onBloodPressureReceived", high, low, now);
                }
                return;
            case "sendCheckBloodOxygen":
                if (on && oxygen > 0) {
                    answer("onBloodOxygenReceived", oxygen, now);
                }
                return;
            case "sendCheckBodyTemperature":
                if (on && temperature > 0) {
                    answer("onBodyTemperatureReceived", temperature, now);
                }
                return;
            case "setSportsState":
                sport((SportsMode) args[0], (SportsState) args[1]);
                return;
            case "synSportData":
                answer("onSyncStatusReceived", SyncStatusMode.START);
                for (Object[] record : records) {
                    answer((String) record[0], (Object[]) record[1]);
                }
                records.clear();
                answer("onSyncStatusReceived", SyncStatusMode.FINISH);
                return;
            case "setOtaFile":
                takeOta((byte[]) args[0]);
                return;
            case "sendPushData":
                takePush((byte[]) args[0]);
                return;
            default:
                break;
        }
        if (command.startsWith("set")) {
            settings.put(command.substring(3), args);
        } else if (command.startsWith("read") && ANSWERS.containsKey(command.substring(4))) {
            answer(ANSWERS.get(command.substring(4)), settings.get(command.substring(4)));
        }
    }

    private void sport(SportsMode mode, SportsState state) {
        if (state == SportsState.START && sportState == SportsState.STOP) {
            sportMode = mode;
            sportStart = System.currentTimeMillis();
            live = null;
            heartSum = 0;
            heartCount = 0;
            heartMax = 0;
        } else if (state == SportsState.STOP && sportState != SportsState.STOP) {
            SportsReult result = new SportsReult();
            result.setSportsState(sportMode);
            result.setStartTime(sportStart);
            result.setEndTime(System.currentTimeMillis());
            if (live != null) {
                result.setDuration(live.getDuration());
                result.setSportsTime(live.getDuration());
                result.setDistance(live.getDistance());
                result.setCalorie(live.getCalorie() * 1000);
                result.setPi((short) live.getPeiSpeed());
                result.setSpeed(live.getSpeed());
            }
            result.setAvgHeart(heartCount > 0 ? heartSum / heartCount : 0);
            result.setMaxHeart(heartMax);
            result.setLatlon("[]");
            report("onSportsResultReceived", result);
        }
        sportState = state;
    }

    private void takeOta(byte[] file) {
        Matcher image = IMAGE.matcher(file == null ? "" : new String(file, StandardCharsets.ISO_8859_1));
        if (!image.find()) {
            answer("onOtaUpdateReceived", OtaMode.FAIL, 0f);
            return;
        }
        answer("onOtaUpdateReceived", OtaMode.START, 0f);
        for (int sent = 0; sent < file.length; ) {
            sent = Math.min(file.length, sent + OTA_PACKET);
            answer("onOtaUpdateReceived", OtaMode.PROGRESS, sent * 100f / file.length);
        }
        if ("firmware".equals(image.group(1))) {
            firmware = image.group(2);
        } else {
            uiVersion = image.group(2);
        }
        answer("onOtaUpdateReceived", OtaMode.FINISH, 100f);
    }

    /**
     * A packet of a notice: app id, packet count, index from 1, then the text's UTF-8 bytes, the
     * last packet filled up with spaces.
     */
    private void takePush(byte[] packet) {
        if (packet[2] == 1) {
            notice.reset();
        }
        notice.write(packet, 3, packet.length - 3);
        if (packet[2] == packet[1]) {
            messages.add(new Object[]{packet[0], new String(notice.toByteArray(), StandardCharsets.UTF_8).replaceAll(" +$", "")});
        }
    }

    private void answerBattery() {
        answer("onBatteryReceived", battery < 10 ? BatteryMode.LOW : BatteryMode.NORMAL, battery);
    }

    /** Sent now to a connected phone, otherwise kept for the next sync. */
    private void report(String answer, Object... values) {
        if (link != null) {
            answer(answer, values);
        } else {
            records.add(new Object[]{answer, values});
        }
    }

    private void answer(String answer, Object... values) {
        if (link != null) {
            link.answer(this, answer, values);
        }
    }

    private void reset() {
        settings.clear();
        records.clear();
        day = null;
        sportState = SportsState.STOP;
        settings.put("SportTarget", new Object[]{5000});
        settings.put("GestureEnable", new Object[]{SwithMode.OFF, SwithMode.OFF});
        settings.put("Longsit", new Object[]{new Longsit()});
        settings.put("NotRemind", new Object[]{new NotRemind()});
        settings.put("DrinkWaterAlarm", new Object[]{SwithMode.OFF});
        settings.put("DrinkWater", new Object[]{new DrinkWater()});
        for (String allDay : new String[]{"AllDayHeartrate", "AllDayBP", "AllDayBO", "AllDayTEMP", "HeartrateAlarm"}) {
            settings.put(allDay, new Object[]{SwithMode.OFF, 0});
        }
        settings.put("NoticeWays", new Object[]{SwithMode.ON, SwithMode.ON});
        settings.put("Clock", new Object[]{new ArrayList<>()});
        settings.put("MessageSwitch", new Object[]{new ArrayList<>()});
        // Its built-in screens, all shown, and watch faces, the first in use.
        ArrayList<DisplayItem> screens = new ArrayList<>();
        ArrayList<TimeStyleItem> faces = new ArrayList<>();
        for (int id = 1; id <= SCREENS; id++) {
            DisplayItem screen = new DisplayItem();
            screen.setId(id);
            screen.setMode(SwithMode.ON);
            screens.add(screen);
        }
        for (int id = 1; id <= FACES; id++) {
            TimeStyleItem face = new TimeStyleItem();
            face.setId(id);
            face.setMode(id == 1 ? SwithMode.ON : SwithMode.OFF);
            faces.add(face);
        }
        settings.put("DisplayItems", new Object[]{screens});
        settings.put("TimeStyle", new Object[]{faces});
        settings.put("SportsUnit", new Object[]{SportsUnitMode.METRIC});
    }
}
