package edu.tellavik.connjur.wb.actor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads an output stream of an outside process to its end, so the process cannot block on a full
 * pipe.
 */
public class ReceiverThread extends Thread {

    private final InputStream in;
    private final StringBuilder output = new StringBuilder();
    private volatile Exception caught;

    public ReceiverThread(InputStream in) {
        super("ReceiverThread");
        this.in = in;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            Reader reader = new InputStreamReader(in);
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                synchronized (output) {
                    output.append(buffer, 0, n);
                }
            }
            reader.close();
        } catch (IOException e) {
            caught = e;
        }
    }

    /**
     * @return the text read so far
     */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    /**
     * @return the exception that ended reading, or null
     */
    public Exception getCaught() {
        return caught;
    }
}
