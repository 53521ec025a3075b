/*
 * Manages one Bluetooth SPP printer connection. connect sets the state to connecting and notifies
 * at once. Then, on a single daemon worker thread, it closes any previous socket and opens a new
 * RFCOMM socket. write and printText queue byte arrays on the same worker, so data queued after a
 * connect is sent only once that connect has finished, and always in submission order. state is
 * volatile because the worker writes it while other threads read it. Every listener event is
 * posted to the main thread, where the current StringUtils.printerListener, if set, receives it.
 */
package print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import app.util.StringUtils;

/**
 * 蓝牙打印机连接 (SPP): 连接与发送在一个后台线程上依次进行, 状态经 StringUtils 的打印机回调在主线程通知
 */
public class PrintManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when connecting.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * A single thread makes connects and writes run strictly one after another; as a daemon thread
     * it does not keep the JVM from exiting.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "printer");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream out;

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothEnabled() {
        // False both when the device has no Bluetooth adapter and when the adapter is switched
        // off.
        return adapter() != null && adapter().isEnabled();
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        // Requires both the state flag and a connected socket, so a socket that dropped without a
        // failed write still makes this return false.
        return state == STATE_CONNECTED && socket != null && socket.isConnected();
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return adapter().getRemoteDevice(address);
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return adapter().getBondedDevices();
    }

    public boolean cancelDiscovery() {
        return adapter().cancelDiscovery();
    }

    public boolean startDiscovery() {
        return adapter().startDiscovery();
    }

    /** 断开当前连接后连接 device, 结果回调 onConnected 或 onConnectFailed */
    public void connect(final BluetoothDevice device) {
        // Set before the task is queued, so callers polling getState see connecting at once, even
        // while an earlier queued task is still running.
        state = STATE_CONNECTING;
        notifyListener(l -> {
            l.onWaitingConnect();
            l.onConnecting();
        });
        // An active discovery scan interferes with a connection attempt, so the scan is stopped
        // before connecting.
        adapter().cancelDiscovery();
        worker.execute(() -> {
            // Because the old socket is closed on the worker, any write queued before this connect
            // still finishes on the old connection first.
            close();
            try {
                BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks the worker until the socket connects or fails; writes queued in the
                // meantime wait behind it.
                s.connect();
                socket = s;
                out = s.getOutputStream();
                state = STATE_CONNECTED;
                notifyListener(l -> {
                    l.onConnected();
                    l.onFinish();
                });
            } catch (IOException | SecurityException e) {
                // A SecurityException, as thrown when Bluetooth permission is missing, is handled
                // the same way as a connection failure.
                state = STATE_NONE;
                notifyListener(l -> {
                    l.onConnectFailed();
                    l.onFinish();
                });
            }
        });
    }

    /** 按 charset 编码后发送 */
    public void printText(String text, String charset) {
        // Charset.forName throws on the calling thread for an unknown charset name, before
        // anything is queued.
        write(text.getBytes(Charset.forName(charset)));
    }

    /** 排队发送; 未连接时丢弃, 发送失败时断开并回调 onPrintFailed, onConnectionLost, onDisconnected */
    public void write(final byte[] data) {
        worker.execute(() -> {
            // The state is checked when the task runs, not when it is queued, so data written
            // right after connect is sent if that connect succeeds and silently dropped if it
            // fails.
            if (state != STATE_CONNECTED) {
                return;
            }
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // After a failed write the socket is closed and the state reset, so later writes
                // are dropped until connect is called again.
                close();
                state = STATE_NONE;
                notifyListener(l -> {
                    l.onPrintFailed();
                    l.onConnectionLost();
                    l.onDisconnected();
                });
            }
        });
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            out = null;
        }
    }

    private void notifyListener(Consumer<StringUtils.PrinterConnectionListener> event) {
        mainHandler.post(() -> {
            // The listener is read at delivery time: an event goes to whichever listener is
            // current when it reaches the main thread, and is dropped if none is set.
            StringUtils.PrinterConnectionListener listener = StringUtils.printerListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
