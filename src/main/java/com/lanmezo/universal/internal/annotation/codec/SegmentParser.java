/*
 * Maps a prefix letter to a fresh, empty codec for parsing: P, N, L, C and D. Any other character,
 * including T, S and R, gives null.
 */
package com.lanmezo.universal.internal.annotation.codec;

public class SegmentParser {
    public static SegmentCodec forPrefix(char prefix) {
        switch (prefix) {
            case 'P':
                return new PointSegment();
            case 'N':
                return new NumberSegment();
            case 'L':
                return new LineSegment();
            case 'C':
                return new ColorCode();
            case 'D':
                return new EraseCode();
        }
        return null;
    }
}
