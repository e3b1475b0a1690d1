package com.lanmezo.universal.internal.annotation.codec;

/**
 * One segment of an annotation payload, named by its prefix letter (see SegmentParser).
 */
public interface SegmentCodec {
    /**
     * Reads the segment's value from serialized, starting at idx (just after the prefix letter),
     * and returns the number of characters read.
     */
    int parse(String serialized, int idx) throws Exception;
}
