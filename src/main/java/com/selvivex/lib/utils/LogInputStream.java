/*
 * Copies every byte read from the wrapped stream either to a second OutputStream or, when none was
 * given, to the verbose log. Reads return the same results as the wrapped stream would, so the
 * logging is invisible to the caller.
 */
package com.selvivex.lib.utils;

import com.selvivex.lib.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogInputStream  extends FilterInputStream {

    private OutputStream out;
  
    public LogInputStream(InputStream in, OutputStream out) {
        super(in);
        this.in = in;
        this.out = out;
    }
    
    public LogInputStream(InputStream in) {
        super(in);
        this.in = in;
    }

    @Override
        public int read() throws IOException {
        // Each byte is logged as its own one-character entry, cast straight from its value.
        int result = super.read();
        if (result != -1) {
            if (out != null) {
                out.write(result);
            } else {
                Log.v("" + ((char) result));
            }
        }
        return result;
    }

    @Override
        public int read(byte[] buffer) throws IOException {
        // Reads from in directly instead of super.read(buffer). FilterInputStream forwards that
        // call to this class's three-argument read, which would log the bytes a second time.
        int result = in.read(buffer);
        if (result != -1) {
            if (out != null) {
                out.write(buffer, 0, result);
            } else {
                // Decodes with the platform default charset. A multi-byte character split across
                // two reads may appear garbled.
                Log.v(new String(buffer, 0, result));
            }
        }
        return result;
    }
    
    @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
        int result = super.read(buffer, offset, count);
        if (result != -1) {
            if (out != null) {
                // Only the bytes actually read are copied, starting at offset, not the whole
                // requested count.
                out.write(buffer, offset, result);
            } else {
                Log.v(new String(buffer, offset, result));
            }
        }
        return result;
    }
}
