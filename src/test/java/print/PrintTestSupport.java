/*
 * Reads what the app wrote to a printer over Bluetooth under Robolectric. device makes a named
 * remote device, socket gets the shared shadowed socket, and printed drains that socket's output
 * sink.
 */
package print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

/** The printer's side of the (shadowed) Bluetooth link: what the app sent to it. */
public class PrintTestSupport {

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The socket every device's connection uses under Robolectric. */
    public static BluetoothSocket socket() throws Exception {
        return device("00:00:00:00:00:01", "").createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** The next `length` bytes the printer got (fewer if they don't come within 4 s); runs the main looper meanwhile. */
    public static byte[] printed(int length) throws Exception {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Up to 200 rounds of 20 ms give the 4 s limit, and the looper is idled each round so that
        // posted print work runs.
        for (int i = 0; i < 200 && got.size() < length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reads at most what is still wanted, so extra bytes stay in the sink for the next
            // call: asking for 10 with 16 waiting takes 10 and leaves 6.
            int n = Math.min(sink.available(), length - got.size());
            if (n > 0) {
                byte[] bytes = new byte[n];
                got.write(bytes, 0, sink.read(bytes));
            } else {
                Thread.sleep(20);
            }
        }
        return got.toByteArray();
    }
}
