/*
 * Carries a byte stream over a socket by packing buffered bytes into UTF frames. Write methods
 * append big-endian values to an in-memory output buffer, and flush sends that buffer as one
 * frame. A worker thread reads each frame, turns it back into bytes and appends them to an input
 * buffer that the read methods consume. The buffers are shared under the object's lock, values
 * must be read in the order and widths they were written, and nothing is sent until flush. A
 * failed send marks the connection closed, and a failed receive also closes the socket and
 * streams.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MaskedDataConnection implements Runnable {
    public Socket socket;
    public DataInputStream input;
    public DataOutputStream output;
    public Thread worker;
    /**
     * True until the constructor finishes setup, and again after a failure or close; the worker
     * stops when it sees it set.
     */
    public boolean closed;
    /**
     * Bytes written since the last flush; flush empties it.
     */
    public ByteArrayOutputStream outBuffer;
    /**
     * Received bytes not yet read; the worker replaces it with a stream that holds the leftovers
     * plus each new frame.
     */
    public ByteArrayInputStream inBuffer;

    public synchronized int available() {
        return inBuffer.available();
    }

    public synchronized void writeByte(byte value) {
        outBuffer.write(value);
    }

    public synchronized byte readByte() {
        // On an empty buffer read returns -1, which comes back as the byte -1, so check
        // available() to tell it from a received 0xFF.
        return (byte) inBuffer.read();
    }

    public synchronized void writeLong(long value) {
        // Most significant byte first, so 0x0102030405060708L goes out as 01 02 ... 08, the order
        // readLong expects.
        outBuffer.write((int) ((value >> 56) & 0xff));
        outBuffer.write((int) ((value >> 48) & 0xff));
        outBuffer.write((int) ((value >> 40) & 0xff));
        outBuffer.write((int) ((value >> 32) & 0xff));
        outBuffer.write((int) ((value >> 24) & 0xff));
        outBuffer.write((int) ((value >> 16) & 0xff));
        outBuffer.write((int) ((value >> 8) & 0xff));
        outBuffer.write((int) (value & 0xff));
    }

    public MaskedDataConnection(String host, int port, boolean daemon) {
        try {
            // Starts as closed so that any early return below leaves isConnected() false.
            closed = true;
            InputStream in;
            OutputStream out;
            try {
                socket = new Socket(host, port);
            } catch (IOException e) {
                System.out.println("Couldn't create socket because: " + e.getMessage());
                return;
            }
            try {
                in = socket.getInputStream();
            } catch (IOException e) {
                System.out.println("Couldn't get input stream!" + e.getMessage());
                return;
            }
            BufferedInputStream buffered = new BufferedInputStream(in);
            input = new DataInputStream(buffered);
            try {
                out = socket.getOutputStream();
            } catch (IOException e) {
                System.out.println("Couldn't get output stream!" + e.getMessage());
                return;
            }
            BufferedOutputStream buffered2 = new BufferedOutputStream(out);
            output = new DataOutputStream(buffered2);
            // Created here but started only after both buffers exist and closed is cleared,
            // because run uses them.
            worker = new Thread(this, "MaskedDataConnection_t");
            worker.setDaemon(daemon);
            worker.setPriority(Thread.MIN_PRIORITY);
            outBuffer = new ByteArrayOutputStream();
            inBuffer = new ByteArrayInputStream(new byte[0]);
            closed = false;
            worker.start();
        } catch (Exception e) {
            closed = true;
        }
    }

    public synchronized long readLong() {
        // The top five bytes are widened to long before shifting; the low three fit in an int
        // without reaching its sign bit.
        return ((long) (inBuffer.read() & 0xff) << 56) + ((long) (inBuffer.read() & 0xff) << 48) + ((long) (inBuffer.read() & 0xff) << 40)
             + ((long) (inBuffer.read() & 0xff) << 32) + ((long) (inBuffer.read() & 0xff) << 24) + ((inBuffer.read() & 0xff) << 16)
             + ((inBuffer.read() & 0xff) << 8) + (inBuffer.read() & 0xff);
    }

    public synchronized void writeShort(short value) {
        outBuffer.write((value & 0xff00) >> 8);
        outBuffer.write(value & 0xff);
    }

    public synchronized short readShort() {
        // Shift binds tighter than &, so bytes 0x12 then 0x34 give 0x1234.
        return (short) (((byte) inBuffer.read() << 8 & 0xff00) + ((byte) inBuffer.read() & 0xff));
    }

    private synchronized void sendUTF(String s) {
        if (s == null) {
            return;
        }
        try {
            if (output != null) {
                if (!closed) {
                    // writeUTF prefixes the frame with its encoded length and rejects frames over
                    // 65535 encoded bytes; that ends in the catch below and only marks the
                    // connection closed.
                    output.writeUTF(s);
                    output.flush();
                }
            }
        } catch (IOException ignored) {
            closed = true;
        }
    }

    public final void shutdown() {
        close();
    }

    public synchronized void close() {
        // Each close has its own try, so one failure does not stop the rest. Closing input makes a
        // worker blocked in readUTF fail and call close again, which then only closes the already
        // closed socket.
        try {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored1) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored2) {
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored3) {
                }
            }
            closed = true;
            // With the streams null, sendUTF skips every later send.
            input = null;
            output = null;
        } catch (Exception ignored4) {
        }
    }

    public boolean isConnected() {
        return !closed;
    }

    /**
     * Sends everything written since the last flush as a single UTF frame, each byte as one char
     * (ISO-8859-1), so that every byte value comes back as it was.
     */
    public synchronized void flush() {
        if (outBuffer.size() > 0) {
            sendUTF(new String(outBuffer.toByteArray(), StandardCharsets.ISO_8859_1));
        }
        outBuffer.reset();
    }

    public void run() {
        try {
            while (true) {
                byte[] existing;
                byte[] incoming;
                byte[] combined;
                String data = null;
                if (closed) {
                    handleDisconnect();
                    return;
                }
                try {
                    // The blocking read runs outside the lock, so reads, writes and flush on other
                    // threads are not held up while it waits.
                    data = input.readUTF();
                } catch (IOException e) {
                    handleDisconnect();
                    return;
                }
                if (data == null) {
                    continue;
                }
                // append the received bytes to whatever is still unread
                synchronized (this) {
                    incoming = data.getBytes(StandardCharsets.ISO_8859_1);
                    // Example: with 3 bytes still unread and a 5-byte frame, combined has 8 bytes
                    // with the 3 leftovers first, so readers see bytes in arrival order.
                    combined = new byte[inBuffer.available() + incoming.length];
                    existing = new byte[inBuffer.available()];
                    inBuffer.read(existing, 0, inBuffer.available());
                    System.arraycopy(existing, 0, combined, 0, existing.length);
                    System.arraycopy(incoming, 0, combined, existing.length, incoming.length);
                    inBuffer = new ByteArrayInputStream(combined);
                }
            }
        } catch (Exception e) {
            // Any other error in the loop ends the thread through the same close path.
            handleDisconnect();
        }
    }

    public synchronized void writeInt(int value) {
        outBuffer.write((value >> 24) & 0xff);
        outBuffer.write((value >> 16) & 0xff);
        outBuffer.write((value >> 8) & 0xff);
        outBuffer.write(value & 0xff);
    }

    public synchronized int readInt() {
        return ((inBuffer.read() & 0xff) << 24) + ((inBuffer.read() & 0xff) << 16)
             + ((inBuffer.read() & 0xff) << 8) + (inBuffer.read() & 0xff);
    }

    public synchronized void writeString(String str) {
        int i;
        // Encodes with the platform default charset and writes a one-byte length before the bytes;
        // readString decodes with the same charset.
        byte[] bytes = str.getBytes();
        writeByte((byte) bytes.length);
        for (i = 0; i < bytes.length; i++) {
            writeByte(bytes[i]);
        }
    }

    public synchronized String readString() {
        int i;
        // Reads the one-byte length written by writeString, then that many bytes.
        byte size = readByte();
        byte[] bytes = new byte[size];
        for (i = 0; i < size; i++) {
            bytes[i] = readByte();
        }
        return new String(bytes);
    }

    public void handleDisconnect() {
        close();
    }
}
