/*
 * Holds one integer written "N" + value. parse reads from idx up to the next N, D, T, P, S, R, C
 * or L and returns the characters consumed, so "1P..." yields 1 and returns 1.
 */
package com.lanmezo.universal.internal.annotation.codec;

import java.util.Scanner;

public class NumberSegment implements SegmentCodec {

    private int value;

    public static String format(int value) {
        return "N" + value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int parse(String serialized, int idx) throws Exception {
        Scanner scanner = new Scanner(serialized.substring(idx)).useDelimiter("[NDTPSRCL]");
        String token = scanner.next();
        scanner.close();
        value = Integer.valueOf(token);
        return token.length();
    }

    @Override
    public String toString() {
        return "N" + value;
    }
}
