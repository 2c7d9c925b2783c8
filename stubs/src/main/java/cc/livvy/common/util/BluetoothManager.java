// Stand-in for the cc.livvy common library's BluetoothManager: the state of the default
// BluetoothAdapter, and switching it on.
package cc.livvy.common.util;

import android.bluetooth.BluetoothAdapter;

public class BluetoothManager {

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Starts switching Bluetooth on; true when the adapter accepted the request. */
    public static boolean turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }
}
