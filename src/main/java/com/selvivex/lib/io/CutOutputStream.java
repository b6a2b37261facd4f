/*
 * Writes len random bytes ahead of the first data written through it. CutInputStream skips that
 * many bytes on the way back in.
 */
package com.selvivex.lib.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class CutOutputStream extends FilterOutputStream {

    boolean start = true;
    private int len;
    public CutOutputStream(OutputStream os, int len) {
        super(os);
        this.len = len;
    }

    
    /**
     * Runs once, on the first write of any kind. If nothing is ever written, no prefix is emitted.
     * A len of zero writes nothing, and a negative len throws when the array is allocated.
     */
    private void checkStart() throws IOException {
        if (start) {
            start = false;
            byte[] buf = new byte[len];
            new Random().nextBytes(buf);
            out.write(buf);
        }
    }
    
   @Override
    public void write(int oneByte) throws IOException {
        checkStart();
        out.write(oneByte);
    }
    
    @Override
        public void write(byte[] buffer) throws IOException {
        checkStart();
        out.write(buffer);
    }
    
    @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
        checkStart();
        out.write(buffer, offset, length);
    }
    
}
