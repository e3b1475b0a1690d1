/*
 * Checks that SegmentParser maps each prefix character to its codec, and that a codec's parse,
 * started just after the prefix, returns how many characters it read and stops before the next
 * segment.
 */
package com.lanmezo.universal.internal.annotation.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SegmentParserTest {

    private static SegmentCodec parse(String serialized, int read) throws Exception {
        SegmentCodec codec = SegmentParser.forPrefix(serialized.charAt(0));
        assertEquals(read, codec.parse(serialized, 1));
        return codec;
    }

    @Test
    public void eachCodecParsesItsOwnFormat() throws Exception {
        // The trailing text belongs to the next segment, so 250_500 reads 7 characters, 12_3 reads
        // 4 and D reads none.
        PointSegment point = (PointSegment) parse(PointSegment.format(250, 500) + "C00FF00", 7);
        assertEquals(250, point.getX());
        assertEquals(500, point.getY());
        assertEquals("L12_3", parse(new LineSegment(12, 3) + "N1", 4).toString());
        assertEquals(7, ((NumberSegment) parse(NumberSegment.format(7) + "P1_2", 1)).getValue());
        parse(ColorCode.encode("00FF00") + "D", 6);
        parse("D", 0);
        assertNull(SegmentParser.forPrefix('*'));
    }
}
