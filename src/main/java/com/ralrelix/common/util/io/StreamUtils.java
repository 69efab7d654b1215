package com.ralrelix.common.util.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/** Copies between streams, readers and writers, and closes them quietly. */
public final class StreamUtils {
    private StreamUtils() {
    }

    /** Writes all the reader's characters to the stream in the given charset, and flushes it. */
    public static void copy(Reader in, OutputStream out, String charset) throws IOException {
        Writer writer = new OutputStreamWriter(out, charset);
        copy(in, writer);
        writer.flush();
    }

    /** Writes all the stream's bytes, read in the given charset, to the writer. */
    public static void copy(InputStream in, Writer out, String charset) throws IOException {
        copy(new InputStreamReader(in, charset), out);
    }

    private static void copy(Reader in, Writer out) throws IOException {
        char[] buffer = new char[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
