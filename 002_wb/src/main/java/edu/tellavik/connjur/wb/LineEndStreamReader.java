package edu.tellavik.connjur.wb;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;

/**
 * Reads the output of an outside program line by line.
 */
public class LineEndStreamReader extends PushbackReader {

    public LineEndStreamReader(InputStream in) {
        super(new InputStreamReader(in));
    }

    /**
     * Read up to and including the next line end ("\n", "\r\n" or "\r").
     *
     * @param keepLineEnd true to return the line end with the text
     * @return the line, or null at the end of the stream
     */
    public String readFullLine(boolean keepLineEnd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = read()) != -1) {
            if (c == '\n') {
                if (keepLineEnd) {
                    sb.append('\n');
                }
                return sb.toString();
            }
            if (c == '\r') {
                if (keepLineEnd) {
                    sb.append('\r');
                }
                // a following \n belongs to the same line end
                int next = read();
                if (next == '\n') {
                    if (keepLineEnd) {
                        sb.append('\n');
                    }
                } else if (next != -1) {
                    unread(next);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
