package app.util;

import java.util.Base64;

/**
 * 字节编码 (Base64)
 */
public class ByteCodec {

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
