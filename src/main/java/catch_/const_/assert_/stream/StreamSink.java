package catch_.const_.assert_.stream;

import catch_.const_.error.CodedException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Subclasses decide how buffered data is flushed and written; write failures are reported as
 * CodedException.
 */
public abstract class StreamSink {
    public abstract void flush() throws IOException;
    public abstract void writeTo(OutputStream outputStream) throws CodedException;
}
