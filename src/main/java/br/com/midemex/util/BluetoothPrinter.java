/*
 * A caller connects first and prints only after onConnected. The background thread sets the socket
 * and stream, and each print call writes to that stream directly, returning false instead of
 * throwing on any error. Alignment and line feed are raw ESC/POS byte commands, text is sent as
 * ISO-8859-1, and finish closes the socket.
 */
package br.com.midemex.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Text printing on a Bluetooth (serial port profile) receipt printer with ESC/POS commands.
 * connectPrinter connects off the main thread and answers on it.
 */
public class BluetoothPrinter {

    public static final int ALIGN_CENTER = 100;
    public static final int ALIGN_RIGHT = 101;
    public static final int ALIGN_LEFT = 102;

    /**
     * Standard Serial Port Profile UUID, used to open the RFCOMM channel.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface PrinterConnectListener {
        void onConnected();

        void onFailed();
    }

    private final BluetoothDevice printer;
    private BluetoothSocket socket;
    private OutputStream out;

    public BluetoothPrinter(BluetoothDevice printer) {
        this.printer = printer;
    }

    public void connectPrinter(final PrinterConnectListener listener) {
        // Built on the main looper so the listener runs on the UI thread whatever thread called
        // connectPrinter.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok;
            try {
                socket = printer.createRfcommSocketToServiceRecord(SPP_UUID);
                // connect() blocks until the link is made or fails, hence the separate thread; any
                // exception, a missing permission included, ends in onFailed.
                socket.connect();
                out = socket.getOutputStream();
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            final boolean conectado = ok;
            handler.post(() -> {
                if (conectado) listener.onConnected();
                else listener.onFailed();
            });
        }).start();
    }

    private boolean write(byte[] bytes) {
        try {
            // Before a successful connect, out is null; the catch turns that into false.
            out.write(bytes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setAlign(int align) {
        // ESC a n takes n as 0 for left, 1 for center and 2 for right; any other value, ALIGN_LEFT
        // included, maps to left.
        int n = align == ALIGN_CENTER ? 1 : align == ALIGN_RIGHT ? 2 : 0;
        return write(new byte[]{0x1B, 0x61, (byte) n});
    }

    public boolean printText(String text) {
        return write(text.getBytes(Charset.forName("ISO-8859-1")));
    }

    public boolean addNewLine() {
        return write(new byte[]{0x0A});
    }

    public void finish() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
        }
    }
}
