package com.selvivex.lib.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Skips the first cutLen bytes of the wrapped stream before the first read, the counterpart of
 * CutOutputStream's prefix.
 */
public class CutInputStream extends FilterInputStream {

    boolean start = true;
    
    private int cutLen;
    
    public CutInputStream(InputStream is, int len) {
        super(is);
        cutLen = len;
    }
    
    
    /**
     * Runs once, on the first read of any kind; a short skip is retried, a skip of none reads a
     * byte, until cutLen bytes or the end of the stream.
     */
    private void checkSkip() throws IOException {
        if (start) {
            start = false;
            for (long left = cutLen; left > 0; ) {
                long skipped = in.skip(left);
                if (skipped <= 0 && in.read() == -1)
                    break;
                left -= skipped > 0 ? skipped : 1;
            }
        }
    }
    
    @Override
    public int read() throws IOException {
        checkSkip();
        return in.read();
    }
    
    @Override
        public int read(byte[] buffer) throws IOException {
        checkSkip();
        return in.read(buffer);
    }
    
    @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
        checkSkip();
        return in.read(buffer, offset, count);
    }
    
    /**
     * Mark is refused because a reset could not replay the skipped prefix.
     */
    @Override
        public boolean markSupported() {
        return false;
    }
}
