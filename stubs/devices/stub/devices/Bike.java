/*
 * Stand-in (not the real hardware): the "8H" exercise bike's BLE serial link, which these
 * machines lack. A GattDevice (see there) on the bike's service 49535343-fe7d-... that answers
 * each request f0 a2 .. .. <sum> (the last byte the low byte of the sum of the others; other
 * frames are ignored) with a 19-byte frame f0 b2 ... <sum> carrying the simulated wheel speed
 * (bytes 8, 9: rpm = b8 * 100 + b9) and the rider's pulse (bytes 16, 17: b16 * 100 + b17).
 * The rider pedals up towards a steady cadence and the pulse follows the effort; the model
 * advances one second per request, as the app asks once a second.
 */
package stub.devices;

import java.util.UUID;

public class Bike extends GattDevice {

    private static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    private static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    private static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    private static final double REST_PULSE = 68;
    /** The wheel rpm the rider works up to: about 20 km/h by the app's formula. */
    private static final int TARGET_RPM = 54;

    private double rpm = 0;
    private double pulse = REST_PULSE;

    public Bike(String name) {
        super(name, SERVICE, WRITE, NOTIFY);
    }

    public int pulse() {
        return (int) pulse;
    }

    @Override
    protected void received(byte[] frame) {
        if (frame.length < 3 || (frame[0] & 0xff) != 0xf0 || (frame[1] & 0xff) != 0xa2
                || (frame[frame.length - 1] & 0xff) != sum(frame, frame.length - 1)) {
            return;
        }
        // one second of riding
        rpm += (TARGET_RPM - rpm) / 3;
        pulse += (REST_PULSE + rpm - pulse) / 5;
        int r = (int) Math.round(rpm);
        int p = (int) Math.round(pulse);
        byte[] answer = new byte[19];
        answer[0] = (byte) 0xf0;
        answer[1] = (byte) 0xb2;
        answer[8] = (byte) (r / 100);
        answer[9] = (byte) (r % 100);
        answer[16] = (byte) (p / 100);
        answer[17] = (byte) (p % 100);
        answer[18] = (byte) sum(answer, 18);
        send(answer);
    }

    private static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i] & 0xff;
        }
        return s & 0xff;
    }
}
