/*
 * Erase marker segment; parse consumes no characters after the prefix.
 */
package com.lanmezo.universal.internal.annotation.codec;

public class EraseCode implements SegmentCodec {
    @Override
    public int parse(String serialized, int idx) throws Exception {
        return 0;
    }
}
