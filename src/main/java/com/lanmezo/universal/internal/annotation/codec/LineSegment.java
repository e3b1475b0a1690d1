/*
 * Holds one line point as integers written "L" + x + "_" + y. parse reads from idx up to the next
 * N, D, T, P, S, R, C or L, splits that token on "_" and returns its length so the caller can
 * advance. For example, "12_34C..." gives x=12, y=34 and returns 5.
 */
package com.lanmezo.universal.internal.annotation.codec;

import java.util.Scanner;

public class LineSegment implements SegmentCodec {

    private int x, y;

    public LineSegment(){

    }
    public LineSegment(int x, int y){
        this.x = x;
        this.y = y;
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
        return "L" + x + "_" + y;
    }
}
