/*
 * Runs one read of a TetheringThread's input as a Callable. call fills the shared data array,
 * returns whatever read reports boxed as an Object, and throws IOException on failure.
 */
package com.welrador.dejapay;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ByteReadTask implements Callable {

    public final TetheringThread thread;
    public final byte[] data;

    public ByteReadTask(TetheringThread thread, byte[] data) {
        this.thread = thread;
        this.data = data;
    }

    @Override
    public final Object call() throws IOException {
        return this.thread.input.read(this.data);
    }
}
