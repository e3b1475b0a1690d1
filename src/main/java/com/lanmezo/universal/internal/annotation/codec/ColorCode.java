/*
 * Writes a color as "C" plus its code; parse consumes six characters after idx and stores none of
 * them, throwing if fewer remain.
 */
package com.lanmezo.universal.internal.annotation.codec;

public class ColorCode implements SegmentCodec {
    @Override
    public int parse(String serialized, int idx) throws Exception {
        String col = serialized.substring(idx, idx + 6);
        return 6;
    }

    public static String encode(String colorCode) {
        return "C" + colorCode;
    }
}
