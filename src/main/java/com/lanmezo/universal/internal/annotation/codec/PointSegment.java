/*
 * Holds one point as integers written "P" + x + "_" + y. parse takes the token up to the next N,
 * D, T, P, S, R, C or L and splits it on "_", so "250_500C..." gives x=250, y=500 and returns 7.
 * It throws if the token lacks "_" or a number.
 */
package com.lanmezo.universal.internal.annotation.codec;

import java.util.Scanner;

public class PointSegment implements SegmentCodec {

    private int x, y;

    public static String format(int x, int y) {
        return "P" + x + "_" + y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public int parse(String serialized, int idx) throws Exception {
        Scanner scanner = new Scanner(serialized.substring(idx)).useDelimiter("[NDTPSRCL]");
        String token = scanner.next();
        scanner.close();
        String[] coords = token.split("_");
        x = Integer.valueOf(coords[0]);
        y = Integer.valueOf(coords[1]);
        return token.length();
    }

    @Override
    public String toString() {
        return "P" + x + "_" + y;
    }
}
