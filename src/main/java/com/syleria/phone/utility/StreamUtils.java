/*
 * Reads an InputStream to the end as UTF-8 text and closes it in finally, even when a read fails.
 * The other two methods are aliases that behave the same.
 */
package com.syleria.phone.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流读取工具
 */
public class StreamUtils {

    /**
     * 读取流中的全部文本（UTF-8），读完后关闭流
     */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks and writes only len bytes each round, since a read can fill
            // just part of the buffer.
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two
            // chunks intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static String readStream(InputStream in) throws IOException {
        return readString(in);
    }

    public static String readToString(InputStream in) throws IOException {
        return readString(in);
    }
}
