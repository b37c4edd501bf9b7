/*
 * Stand-in (not the real hardware): the "B2" step-counting bracelet the app binds to, which
 * these machines lack. A GattDevice (see there) that answers the app's bracelet frames from a
 * simulated state: a wearer who walks steadily from the moment the bracelet is made.
 *
 * Frames (the app's ble.central.Peripheral): cmd | 0x10 | seq | len | data[len].
 * - bind (cmd 36, or cmd 0x21 with the phone's address): becomes bound and answers
 *   21 <cmd> <seq> 01 00 (result 0, bound). Any other command before a bind is answered with
 *   result 9 (not logged in).
 * - cmd 1: takes the time (kept as sent, see getClock).
 * - cmd 49 (0x31) data 1/0: starts/stops the sports report, one frame a second while linked:
 *   31 16 <seq> 0c, then steps, calories (kcal) and mileage (m), 4 bytes each, big-endian.
 * - cmd 0x71 data 1/0: starts/stops raw motion frames, one every 100 ms: 71 17, then three
 *   samples of x, y, z, each a signed 16-bit big-endian value of 113 per m/s^2.
 */
package stub.devices;

import android.os.SystemClock;

import java.util.Arrays;
import java.util.UUID;

public class Bracelet extends GattDevice {

    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /** The wearer's pace and stride. */
    private static final int STEPS_PER_MINUTE = 110;
    private static final double STRIDE_M = 0.7;
    private static final double KCAL_PER_STEP = 0.04;
    /** One exercise repetition every 2 s: the arm swings up for its first 400 ms. */
    private static final long REP_MS = 2000;
    private static final long SWING_MS = 400;

    private final long wornSince = SystemClock.uptimeMillis();
    private boolean bound;
    private byte[] clock;
    private boolean sports;
    private boolean motion;
    private int seq;

    private final Runnable sportsTick = new Runnable() {
        @Override
        public void run() {
            if (sports && sendSports()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable motionTick = new Runnable() {
        @Override
        public void run() {
            if (motion && sendMotion()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public Bracelet(String name) {
        super(name, SERVICE, WRITE, NOTIFY);
    }

    /** Steps the wearer has walked so far. */
    public int steps() {
        return (int) ((SystemClock.uptimeMillis() - wornSince) * STEPS_PER_MINUTE / 60000);
    }

    public boolean isBound() {
        return bound;
    }

    /** The time the app last set, as it sent it (null before). */
    public byte[] getClock() {
        return clock;
    }

    @Override
    protected void received(byte[] frame) {
        int cmd = frame[0] & 0xff;
        if (cmd == 36 || cmd == 0x21) {
            bound = true;
            result(cmd, 0);
        } else if (!bound) {
            result(cmd, 9);
        } else if (cmd == 1) {
            clock = Arrays.copyOfRange(frame, 4, frame.length);
        } else if (cmd == 49) {
            sports = frame[4] == 1;
            handler.removeCallbacks(sportsTick);
            if (sports) {
                sportsTick.run();
            }
        } else if (cmd == 0x71) {
            motion = frame[4] == 1;
            handler.removeCallbacks(motionTick);
            if (motion) {
                motionTick.run();
            }
        }
    }

    @Override
    protected void linkDown() {
        sports = false;
        motion = false;
        bound = false;
        handler.removeCallbacks(sportsTick);
        handler.removeCallbacks(motionTick);
    }

    private void result(int cmd, int code) {
        send(new byte[]{0x21, (byte) cmd, (byte) seq++, 1, (byte) code});
    }

    private boolean sendSports() {
        int steps = steps();
        byte[] frame = new byte[16];
        frame[0] = 0x31;
        frame[1] = 0x16;
        frame[2] = (byte) seq++;
        frame[3] = 12;
        putInt(frame, 4, steps);
        putInt(frame, 8, (int) (steps * KCAL_PER_STEP));
        putInt(frame, 12, (int) (steps * STRIDE_M));
        return send(frame);
    }

    private boolean sendMotion() {
        byte[] frame = new byte[20];
        frame[0] = 0x71;
        frame[1] = 0x17;
        long now = SystemClock.uptimeMillis() - wornSince;
        for (int i = 0; i < 3; i++) {
            long t = (now + i * 33) % REP_MS;
            double lift = t < SWING_MS ? 15 * Math.sin(Math.PI * t / SWING_MS) : 0;
            putShort(frame, 2 + i * 6, 0.3);
            putShort(frame, 4 + i * 6, 9.8 + lift);
            putShort(frame, 6 + i * 6, 0.5 * lift);
        }
        return send(frame);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 24);
        b[at + 1] = (byte) (v >> 16);
        b[at + 2] = (byte) (v >> 8);
        b[at + 3] = (byte) v;
    }

    private static void putShort(byte[] b, int at, double ms2) {
        int v = (int) Math.round(ms2 * 113);
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }
}
