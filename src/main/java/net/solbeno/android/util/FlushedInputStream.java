/*
 * Wraps a stream so that skip keeps going until n bytes have been skipped or the end of the stream
 * is reached, even when the wrapped stream's skip returns zero early.
 */
package net.solbeno.android.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class FlushedInputStream extends FilterInputStream {
    public FlushedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalBytesSkipped = 0L;
        while (totalBytesSkipped < n) {
            long bytesSkipped = in.skip(n - totalBytesSkipped);
            // A zero skip does not prove end of stream, so one byte is read to decide; e.g.
            // skip(10) over a stream that never skips still advances one byte per loop.
            if (bytesSkipped == 0L) {
                int b = read();
                if (b < 0) {
                    break;  // we reached EOF
                } else {
                    bytesSkipped = 1L; // we read one byte
                }
            }
            totalBytesSkipped += bytesSkipped;
        }
        return totalBytesSkipped;
    }
}
