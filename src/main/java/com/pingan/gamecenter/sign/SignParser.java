/*
 * Reads a whole stream as UTF-8 text and trims it; an empty stream yields "".
 */
package com.pingan.gamecenter.sign;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 解析应用签名文件
 */
public final class SignParser {

    /** Reads the sign as the file's text without surrounding white space, and closes the stream. */
    public static String parse(InputStream in) {
        // The \A delimiter matches only at the start of input, so the first token is the entire
        // stream.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next().trim() : "";
        }
    }
}
