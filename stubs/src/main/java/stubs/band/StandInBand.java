/*
 * Stand-in for the wristband itself (the BLE device the band SDK talks to). No real band is at
 * hand, so this plain device sits on Robolectric's Bluetooth shadows: it advertises the service
 * UUID it is given, offers that GATT service (a write and a notify characteristic, plus the
 * WeChat read characteristic), answers the SDK's frames
 * [workType, rsv, sscHi, sscLo, cmdHi, cmdLo, lenHi, lenLo, data.., lrc] in 20-byte pieces, and
 * keeps its settings and its sport, sleep and health records, built from its own clock and user
 * settings. It is for tests and tries that begin behind the SDK's gates; it knows no real UUID.
 */
package stubs.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInBand {
    /** Reply codes in the low command byte of an answer; 0 means done. */
    public static final int ERR_UNSUPPORTED = 1, ERR_ILLEGAL_ARGS = 2;

    private final String name, address;
    private final UUID service, send, recv, descriptor, weChatService, weChatRead;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final byte[] capability = new byte[24];
    private final Random random = new Random();

    private BluetoothGatt gatt;
    private BluetoothGattCallback host;
    private BluetoothGattCharacteristic notifyChar;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    // Settings the phone writes and reads back.
    private long clockOffsetMs;
    private int zoneOffsetMin = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    private byte[] userInfo = {(byte) 0xAA, 5, 14, (byte) 170, 60, 30, 1, 70, 90, 60, 50, 1, 0x17, 0x70, (byte) 0xFF, 10, 0};
    private byte[] bandInfo = {(byte) 0xAA, 6, 13, 0x09, 0x18, 60, 0x1F, 0, 0x07, 0x00, 0, 0x1F, 0, 0, 0, 0};
    private final byte[][] alarms = new byte[3][];
    private final Map<Integer, byte[]> settings = new HashMap<>(); // by the command that sets it
    private byte[] boundCode, pendingBind; // pendingBind: {workType, sscHi, sscLo, code..}
    private String shownCode = "";
    private String screen = "";
    private boolean seOpen;
    public int battery = 80;

    // Records kept for the phone.
    private final List<byte[]> sports = new ArrayList<>(), health = new ArrayList<>();
    /** Every walk, for today's totals: clearing the stored records leaves the day's count. */
    private final List<byte[]> walks = new ArrayList<>();
    private final List<int[]> sleep = new ArrayList<>(); // {time s, posture, quantity}

    /** The band's GATT layout takes the given (made-up) UUIDs; weChat ones may be null. */
    public StandInBand(String name, String address, UUID service, UUID send, UUID recv,
                       UUID descriptor, UUID weChatService, UUID weChatRead) {
        this.name = name;
        this.address = address;
        this.service = service;
        this.send = send;
        this.recv = recv;
        this.descriptor = descriptor;
        this.weChatService = weChatService;
        this.weChatRead = weChatRead;
        device = adapter().getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        Shadows.shadowOf(device).setGattConnectionInterceptor(this::attach);
        // Type 0x0112, firmware 1.3; every feature and all three new data protocols; screen 1.
        byte[] head = {0x12, 1, 3, 0x01, (byte) 0xFF, (byte) 0xFF, 0x02, 0x17, 0, 0, 0, 0, 0, 0, 1};
        System.arraycopy(head, 0, capability, 0, head.length);
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) {
            capability[17 + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        capability[23] = 0x0F;
        settings.put(0x3A, new byte[]{1, 0x09, 0x60, 0x09, (byte) 0xB0, 4}); // on, 2400-2480, power 4
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Turns a feature bit of the capability reply on or off (bytes 4..7 and 23). */
    public void support(int index, int bit, boolean on) {
        capability[index] = (byte) (on ? capability[index] | (1 << bit) : capability[index] & ~(1 << bit));
    }

    /** Sets the manufacturer id the capability reply carries. */
    public void setManufacturer(int id) {
        capability[13] = (byte) (id >> 8);
        capability[14] = (byte) id;
    }

    /** One advertisement to every LE scan running on the phone. */
    public void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer record = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length);
        record.put(new byte[]{2, 1, 6, 0x11, 6});
        byte[] uuid = uuidBytes(service);
        for (int i = 15; i >= 0; i--) {
            record.put(uuid[i]);
        }
        record.put((byte) (nameBytes.length + 1)).put((byte) 9).put(nameBytes);
        for (BluetoothAdapter.LeScanCallback cb
                : new ArrayList<>(Shadows.shadowOf(adapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, record.array());
        }
    }

    /** The six digits the band shows while a phone binds it for the first time. */
    public String getShownCode() {
        return shownCode;
    }

    /** What the band's screen shows last (a call, an SMS count, the custom word). */
    public String getScreen() {
        return screen;
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** The band's own time, in ms. */
    public long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    private Calendar calendar(long ms) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zoneId()));
        c.setTimeInMillis(ms);
        return c;
    }

    private String zoneId() {
        int m = Math.abs(zoneOffsetMin);
        return String.format("GMT%s%02d:%02d", zoneOffsetMin < 0 ? "-" : "+", m / 60, m % 60);
    }

    private int userByte(int i) {
        return userInfo[i] & 0xFF;
    }

    /** Records a walk that ends now: steps, distance by step length, calories by weight. */
    public void walk(int minutes, int stepsPerMinute) {
        int steps = minutes * stepsPerMinute;
        int metres = steps * userByte(7) / 100;
        int kcal10 = userByte(4) * metres / 100; // 1 kcal per kg and km, in tenths
        byte[] record = ByteBuffer.allocate(16).putInt((int) (now() / 1000) - minutes * 60)
                .putShort((short) (minutes * 60)).putShort((short) 1).putInt(steps)
                .putShort((short) kcal10).putShort((short) metres).array();
        sports.add(record);
        walks.add(record);
    }

    /** Measures once now: heart rate, blood oxygen and blood pressure. */
    public void measure(int heartRate, int oxygen, int high, int low) {
        int t = (int) (now() / 1000);
        health.add(ByteBuffer.allocate(8).putInt(t).put(new byte[]{1, (byte) heartRate, 0, 0}).array());
        health.add(ByteBuffer.allocate(8).putInt(t).put(new byte[]{2, (byte) oxygen, 0, 0}).array());
        health.add(ByteBuffer.allocate(8).putInt(t).put(new byte[]{3, (byte) high, (byte) low, 0}).array());
    }

    /**
     * Records the last night on the band's clock, 23:00 to the latest 07:00, one sample each 120 s:
     * half an hour awake, then 90-minute cycles of 30 quiet (deep) and 60 restless (light)
     * minutes lying on the side, and from 06:30 getting up.
     */
    public void sleepLastNight() {
        Calendar end = calendar(now());
        if (end.get(Calendar.HOUR_OF_DAY) < 7) {
            end.add(Calendar.DAY_OF_MONTH, -1);
        }
        end.set(Calendar.HOUR_OF_DAY, 7);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        long start = end.getTimeInMillis() / 1000 - 8 * 3600;
        for (int i = 0; i < 240; i++) {
            int min = i * 2, quantity, posture = 4;
            if (min < 30) {
                quantity = 200;
                posture = 5;
            } else if (min >= 450) {
                quantity = 300;
                posture = 5;
            } else {
                quantity = (min - 30) % 90 < 30 ? 4 + random.nextInt(4) : 40 + random.nextInt(20);
            }
            sleep.add(new int[]{(int) start + i * 120, posture, quantity});
        }
    }

    // ---- GATT side ----

    private void attach(BluetoothGatt g) {
        ShadowBluetoothGatt sg = Shadows.shadowOf(g);
        BluetoothGattService main = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        main.addCharacteristic(new BluetoothGattCharacteristic(send,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(recv,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(descriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
        main.addCharacteristic(n);
        sg.addDiscoverableService(main);
        sg.allowCharacteristicNotification(n);
        if (weChatService != null) {
            BluetoothGattService wx = new BluetoothGattService(weChatService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic mac = new BluetoothGattCharacteristic(weChatRead,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            mac.setValue(Arrays.copyOfRange(capability, 17, 23));
            wx.addCharacteristic(mac);
            sg.addDiscoverableService(wx);
        }
        final BluetoothGattCallback phone = sg.getGattCallback();
        // The band hears each write as it completes, then the phone gets its write callback.
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothGatt.STATE_DISCONNECTED) {
                    radio.execute(() -> gatt = null);
                }
                phone.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                phone.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] piece = c.getValue().clone();
                radio.execute(() -> receive(piece));
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        radio.execute(() -> {
            gatt = g;
            host = phone;
            notifyChar = n;
            incoming.reset();
            pendingBind = null;
            shownCode = String.format("%06d", random.nextInt(1000000));
            sg.notifyConnection(address);
        });
    }

    /** The band drops the link by itself (out of range, or off to its update mode). */
    public void drop() {
        radio.execute(() -> {
            if (gatt != null) {
                Shadows.shadowOf(gatt).notifyDisconnection(address);
                gatt = null;
            }
        });
    }

    private void receive(byte[] piece) {
        incoming.write(piece, 0, piece.length);
        byte[] b = incoming.toByteArray();
        if (b.length >= 9 && b.length >= 9 + (((b[6] & 0xFF) << 8) | (b[7] & 0xFF))) {
            incoming.reset();
            int len = ((b[6] & 0xFF) << 8) | (b[7] & 0xFF);
            handle(b[0], b[2], b[3], b[5] & 0xFF, Arrays.copyOfRange(b, 8, 8 + len));
        }
    }

    private void send(byte workType, byte sscHi, byte sscLo, int code, byte[] data) {
        if (gatt == null) {
            return;
        }
        byte[] f = new byte[9 + data.length];
        f[0] = workType;
        f[2] = sscHi;
        f[3] = sscLo;
        f[5] = (byte) code;
        f[6] = (byte) (data.length >> 8);
        f[7] = (byte) data.length;
        System.arraycopy(data, 0, f, 8, data.length);
        for (int i = 0; i < 6; i++) {
            f[f.length - 1] ^= f[i];
        }
        for (int off = 0; off < f.length; off += 20) {
            byte[] piece = Arrays.copyOfRange(f, off, Math.min(f.length, off + 20));
            notifyChar.setValue(piece);
            host.onCharacteristicChanged(gatt, notifyChar, piece);
        }
    }

    /**
     * The band's button: confirms a bind waiting for the wearer, else sends a remote-mode event
     * (workType 2).
     */
    public void click() {
        radio.execute(() -> {
            if (pendingBind != null) {
                boundCode = Arrays.copyOfRange(pendingBind, 3, 19);
                send(pendingBind[0], pendingBind[1], pendingBind[2], 0, new byte[0]);
                pendingBind = null;
                return;
            }
            send((byte) 2, (byte) 0, (byte) 0, 1, new byte[]{0});
        });
    }

    private boolean bit(int index, int bit) {
        return (capability[index] >> bit & 1) == 1;
    }

    /** Which capability bit each command needs: {command, byte, bit}. */
    private static final int[][] NEEDS = {
            {0x09, 5, 3}, {0x0A, 5, 3}, {0x20, 4, 4}, {0x21, 4, 4}, {0x22, 4, 4}, {0x23, 4, 4},
            {0x24, 4, 4}, {0x25, 4, 4}, {0x26, 4, 4}, {0x30, 4, 7}, {0x31, 4, 7}, {0x32, 5, 7},
            {0x33, 5, 7}, {0x34, 5, 5}, {0x35, 5, 5}, {0x36, 5, 4}, {0x37, 5, 4}, {0x38, 5, 2},
            {0x39, 5, 2}, {0x3A, 5, 0}, {0x3B, 5, 0}, {0x3C, 6, 1}, {0x3D, 6, 1}, {0x3E, 6, 1},
            {0x40, 5, 1}, {0x41, 5, 1}, {0x42, 5, 6}, {0x44, 4, 5}, {0x45, 4, 5}, {0x50, 4, 6},
            {0x51, 4, 6}, {0x52, 4, 6}};

    private void handle(byte workType, byte sscHi, byte sscLo, int cmd, byte[] d) {
        if (workType == (byte) 0xAE) { // update protocol: version, size and sum, data packets
            send(workType, sscHi, sscLo, 0, cmd == 1 ? new byte[]{1} : cmd == 2 ? new byte[]{(byte) 128, 0} : new byte[0]);
            return;
        }
        for (int[] need : NEEDS) {
            if (need[0] == cmd && !bit(need[1], need[2])) {
                send(workType, sscHi, sscLo, ERR_UNSUPPORTED, new byte[0]);
                return;
            }
        }
        boolean data = cmd >= 0x10 && cmd <= 0x12;
        if (data && (d.length < (cmd == 0x11 ? 3 : 1) || d[0] < 1 || d[0] > 3)) {
            send(workType, sscHi, sscLo, ERR_ILLEGAL_ARGS, new byte[0]);
            return;
        }
        if (data && !bit(7, d[0] - 1)) {
            send(workType, sscHi, sscLo, ERR_UNSUPPORTED, new byte[0]);
            return;
        }
        if (cmd == 0x02 && d.length == 22 && !Arrays.equals(Arrays.copyOfRange(d, 6, 22), boundCode)
                && !new String(d, 0, 6, StandardCharsets.US_ASCII).equals(shownCode)) {
            // A phone that makes its own number: the band shows it and waits for the wearer's press.
            screen = new String(d, 0, 6, StandardCharsets.US_ASCII);
            pendingBind = new byte[19];
            pendingBind[0] = workType;
            pendingBind[1] = sscHi;
            pendingBind[2] = sscLo;
            System.arraycopy(d, 6, pendingBind, 3, 16);
            return;
        }
        byte[] out = answer(cmd, d);
        send(workType, sscHi, sscLo, out == null ? ERR_ILLEGAL_ARGS : 0, out == null ? new byte[0] : out);
        if (cmd == 0x43 && out != null) {
            drop();
        }
    }

    /** The answer's data, or null to refuse the command's arguments. */
    private byte[] answer(int cmd, byte[] d) {
        ByteBuffer bb = ByteBuffer.wrap(d);
        switch (cmd) {
            case 0x01:
                return capability.clone();
            case 0x02: { // bind: 6 ASCII digits and a 16-byte code
                if (d.length != 22) return null;
                byte[] code = Arrays.copyOfRange(d, 6, 22);
                if (!Arrays.equals(code, boundCode)
                        && !new String(d, 0, 6, StandardCharsets.US_ASCII).equals(shownCode)) {
                    return null;
                }
                boundCode = code;
                return new byte[0];
            }
            case 0x03:
                if (d.length != 6) return null;
                clockOffsetMs = (bb.getInt() & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis();
                zoneOffsetMin = bb.getShort();
                return new byte[0];
            case 0x04:
                return ByteBuffer.allocate(6).putInt((int) (now() / 1000)).putShort((short) zoneOffsetMin).array();
            case 0x05:
                if (d.length != 18 || !summed(d)) return null;
                userInfo = Arrays.copyOf(d, 17);
                return new byte[0];
            case 0x06:
                return withSum(userInfo);
            case 0x07:
                if (d.length != 17 || !summed(d)) return null;
                bandInfo = Arrays.copyOf(d, 16);
                return new byte[0];
            case 0x08: {
                byte[] info = bandInfo.clone();
                info[15] = (byte) battery;
                return withSum(info);
            }
            case 0x09:
                if (d.length != 5 || d[0] < 0 || d[0] > 2) return null;
                alarms[d[0]] = d.clone();
                return new byte[0];
            case 0x0A:
                if (d.length != 1 || d[0] < 0 || d[0] > 2) return null;
                return alarms[d[0]] != null ? alarms[d[0]] : new byte[]{d[0], 0, 0, 0, 0};
            case 0x10: {
                byte[] data = records(d[0]);
                return ByteBuffer.allocate(6).putInt(data.length).putShort((short) 1).array();
            }
            case 0x11: { // block n of 128 bytes
                byte[] data = records(d[0]);
                int from = (((d[1] & 0xFF) << 8) | (d[2] & 0xFF)) * 128;
                return from > data.length ? null : Arrays.copyOfRange(data, from, Math.min(data.length, from + 128));
            }
            case 0x12:
                (d[0] == 1 ? sports : d[0] == 2 ? sleep : health).clear();
                return new byte[0];
            case 0x13:
                return new byte[]{0, (byte) (oldFrames().length / 12)};
            case 0x14: {
                if (d.length != 2) return null;
                int i = ((d[0] & 0xFF) << 8) | (d[1] & 0xFF);
                byte[] all = oldFrames();
                return i * 12 >= all.length ? null : Arrays.copyOfRange(all, i * 12, i * 12 + 12);
            }
            case 0x15:
                sports.clear();
                sleep.clear();
                return new byte[0];
            case 0x16: { // today's totals
                int steps = 0, kcal10 = 0, metres = 0;
                int today = calendar(now()).get(Calendar.DAY_OF_YEAR);
                for (byte[] r : walks) {
                    ByteBuffer s = ByteBuffer.wrap(r);
                    if (calendar((s.getInt(0) & 0xFFFFFFFFL) * 1000).get(Calendar.DAY_OF_YEAR) == today) {
                        steps += s.getInt(8);
                        kcal10 += s.getShort(12) & 0xFFFF;
                        metres += s.getShort(14) & 0xFFFF;
                    }
                }
                return ByteBuffer.allocate(12).putInt(steps).putInt(kcal10 / 10).putInt(metres).array();
            }
            case 0x17:
                sports.clear();
                return new byte[0];
            case 0x22:
                if (setting(0x20, 2)[0] != 0) screen = new String(d, StandardCharsets.UTF_8);
                return new byte[0];
            case 0x23:
                screen = "";
                return new byte[0];
            case 0x24:
                if (d.length != 2) return null;
                screen = "missed " + bb.getShort();
                return new byte[0];
            case 0x25:
            case 0x26:
                if (d.length != 2) return null;
                if (setting(0x20, 2)[1] != 0 || cmd == 0x26) screen = "sms " + bb.getShort();
                return new byte[0];
            case 0x27: // kind, then text
                if (d.length < 1) return null;
                screen = new String(d, 1, d.length - 1, StandardCharsets.UTF_8);
                return new byte[0];
            case 0x20: case 0x30: case 0x32: case 0x34: case 0x36: case 0x38: case 0x3A: case 0x3D: case 0x44:
                if (d.length != SIZES.get(cmd)) return null;
                settings.put(cmd, d.clone());
                return cmd == 0x36 ? new byte[0] : d;
            case 0x21: case 0x31: case 0x33: case 0x35: case 0x39: case 0x3E: case 0x45:
                return setting(cmd - 1, SIZES.get(cmd - 1));
            case 0x3B:
                return ByteBuffer.allocate(22).put(setting(0x3A, 6)).put(uuidBytes(service)).array();
            case 0x37:
                return ByteBuffer.allocate(17).put((byte) (capability[7] >> 4 & 0x0F))
                        .putLong(0x3FL).put(setting(0x36, 8)).array();
            case 0x3C:
                screen = new String(d, StandardCharsets.UTF_8);
                return new byte[0];
            case 0x40: case 0x41: case 0x43:
                return new byte[0];
            case 0x42:
                sports.clear();
                walks.clear();
                sleep.clear();
                health.clear();
                settings.clear();
                boundCode = null;
                return new byte[0];
            case 0x50:
                if (d.length != 1) return null;
                seOpen = d[0] != 0;
                return d;
            case 0x51:
                return seOpen ? new byte[]{0x3B, 0x02, 0x14, 0x50} : null;
            case 0x52: // a card that knows SELECT: it answers 90 00, anything else 6D 00
                if (!seOpen || d.length < 4) return null;
                return d[1] == (byte) 0xA4 ? new byte[]{(byte) 0x90, 0} : new byte[]{0x6D, 0};
            default:
                return null;
        }
    }

    /** Data sizes of the plain settings, by the command that sets them. */
    private static final Map<Integer, Integer> SIZES = new HashMap<>();

    static {
        int[] sizes = {0x20, 2, 0x30, 5, 0x32, 5, 0x34, 5, 0x36, 8, 0x38, 2, 0x3A, 6, 0x3D, 1, 0x44, 1};
        for (int i = 0; i < sizes.length; i += 2) {
            SIZES.put(sizes[i], sizes[i + 1]);
        }
    }

    private byte[] setting(int cmd, int size) {
        byte[] v = settings.get(cmd);
        return v != null ? v.clone() : new byte[size];
    }

    /** New-protocol data of one kind: 1 sports, 2 sleep (4-byte start, then 2-byte samples), 3 health. */
    private byte[] records(int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type == 2) {
            if (!sleep.isEmpty()) {
                out.write(ByteBuffer.allocate(4).putInt(sleep.get(0)[0]).array(), 0, 4);
            }
            for (int[] s : sleep) {
                out.write((s[1] << 4) | (s[2] >> 8 & 0x0F));
                out.write(s[2]);
            }
        } else {
            for (byte[] r : type == 1 ? sports : health) {
                out.write(r, 0, r.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Old-protocol data: 12-byte frames of two 6-byte records; a sport head, its BCD start time
     * and a record per walk (steps, calories, metres), then a sleep head, its start time and the
     * sleep samples three to a record.
     */
    private byte[] oldFrames() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!sports.isEmpty()) {
            out.write(new byte[]{-2, -2, -2, -2, -2, -2}, 0, 6);
            out.write(bcdTime(ByteBuffer.wrap(sports.get(0)).getInt(0) + 600), 0, 6);
            for (byte[] r : sports) {
                ByteBuffer s = ByteBuffer.wrap(r);
                out.write(ByteBuffer.allocate(6).putShort((short) s.getInt(8)).putShort(s.getShort(12))
                        .putShort(s.getShort(14)).array(), 0, 6);
            }
        }
        if (!sleep.isEmpty()) {
            out.write(new byte[]{-3, -3, -3, -3, -3, -3}, 0, 6);
            out.write(bcdTime(sleep.get(0)[0] + 600), 0, 6);
            for (int i = 0; i < sleep.size(); i += 3) {
                ByteBuffer r = ByteBuffer.allocate(6);
                for (int j = i; j < i + 3; j++) {
                    r.putShort((short) (j < sleep.size() ? sleep.get(j)[2] : 0));
                }
                out.write(r.array(), 0, 6);
            }
        }
        if (out.size() % 12 != 0) {
            out.write(new byte[6], 0, 6);
        }
        return out.toByteArray();
    }

    private byte[] bcdTime(long sec) {
        Calendar c = calendar(sec * 1000);
        int[] v = {c.get(Calendar.YEAR) / 100, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) ((v[i] / 10) << 4 | v[i] % 10);
        }
        return b;
    }

    private static boolean summed(byte[] d) {
        int sum = 0;
        for (int i = 0; i < d.length - 1; i++) {
            sum += d[i] & 0xFF;
        }
        return (byte) sum == d[d.length - 1];
    }

    private static byte[] withSum(byte[] d) {
        byte[] out = Arrays.copyOf(d, d.length + 1);
        for (byte b : d) {
            out[d.length] += b;
        }
        return out;
    }

    private static byte[] uuidBytes(UUID u) {
        return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits())
                .putLong(u.getLeastSignificantBits()).array();
    }
}
