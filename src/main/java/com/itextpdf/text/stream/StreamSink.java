/*
 * Abstract sink that flushes and writes its content to an output stream, reporting write failures
 * as a CodedException.
 */
package com.itextpdf.text.stream;

import com.itextpdf.error.CodedException;

import java.io.IOException;
import java.io.OutputStream;

public abstract class StreamSink {
    public abstract void flush() throws IOException;
    public abstract void writeTo(OutputStream outputStream) throws CodedException;
}
