/*
 * Stand-in for the Bluetooth LE link to the watch ("band"), a device these machines lack. The app's
 * BraceletManager reaches the band only through this link: find bands in range, connect to an
 * address, send a command, disconnect; and back: found, connected, lost, the band's answers.
 * Values cross the link as copies, as bytes would over the air, and everything coming back is
 * delivered on the main thread (a Handler on the main Looper).
 */
package standin.band;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BandLink {

    public interface Listener {
        void onFound(String address, String name);

        void onConnected(String address, String name, String firmware, String uiVersion);

        void onLost();

        void onAnswer(String name, Object... values);
    }

    private static final List<Band> inRange = new ArrayList<>();
    /** Links asked to connect to a band that is not in range: they connect when it comes. */
    private static final List<BandLink> waiting = new ArrayList<>();

    private final Listener listener;
    private String wanted;
    private Band band;

    public BandLink(Listener listener) {
        this.listener = listener;
    }

    static synchronized void arrive(Band band) {
        if (!inRange.contains(band)) {
            inRange.add(band);
        }
        for (BandLink link : new ArrayList<>(waiting)) {
            if (band.getAddress().equalsIgnoreCase(link.wanted) && band.link == null) {
                waiting.remove(link);
                link.attach(band);
            }
        }
    }

    static synchronized void leave(Band band) {
        inRange.remove(band);
        BandLink link = band.link;
        if (link != null) {
            link.lose(band);
        }
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Reports every band in range that no other phone holds. False while Bluetooth is off. */
    public synchronized boolean scan() {
        if (!bluetoothOn()) {
            return false;
        }
        for (final Band found : inRange) {
            if (found.link == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFound(found.getAddress(), found.getName());
                    }
                });
            }
        }
        return true;
    }

    public boolean connect(String address) {
        if (!bluetoothOn()) {
            return false;
        }
        disconnect();
        synchronized (BandLink.class) {
            wanted = address;
            for (Band found : inRange) {
                if (found.getAddress().equalsIgnoreCase(address) && found.link == null) {
                    attach(found);
                    return true;
                }
            }
            waiting.add(this);
        }
        return true;
    }

    /** False when no band is connected. */
    public boolean send(String command, Object... args) {
        Band target = band;
        if (target == null) {
            return false;
        }
        target.receive(this, command, (Object[]) copy(args));
        return true;
    }

    public void disconnect() {
        synchronized (BandLink.class) {
            waiting.remove(this);
            wanted = null;
            if (band != null) {
                band.link = null;
                band = null;
            }
        }
    }

    private void attach(final Band found) {
        band = found;
        found.link = this;
        post(new Runnable() {
            @Override
            public void run() {
                if (band == found) {
                    listener.onConnected(found.getAddress(), found.getName(), found.getFirmware(), found.getUiVersion());
                }
            }
        });
    }

    private void lose(Band from) {
        from.link = null;
        band = null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLost();
            }
        });
    }

    void answer(final Band from, final String name, Object... values) {
        final Object[] sent = (Object[]) copy(values);
        post(new Runnable() {
            @Override
            public void run() {
                if (band == from) {
                    listener.onAnswer(name, sent);
                }
            }
        });
    }

    /** Drops the band's side of the link, as a band does after it is unbound. */
    void drop(Band from) {
        synchronized (BandLink.class) {
            if (band == from) {
                lose(from);
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Object copy(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot send " + value, e);
        }
    }
}
