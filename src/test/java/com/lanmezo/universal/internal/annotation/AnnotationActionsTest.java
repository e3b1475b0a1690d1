/*
 * Exercises the annotation actions of a call. Local touches are both drawn on a Drawing and sent
 * as VIDEO_ANNOTATION messages, while remote segment strings are parsed with the segment codecs
 * and then drawn. Each test starts the process, enters an active call as host and lays the drawing
 * out at 1000 by 400; afterwards the call session is cleared and Jni is reset. Sent coordinates
 * are fractions times 1000, while drawn points are fractions times the view size.
 */
package com.lanmezo.universal.internal.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.lanmezo.universal.internal.annotation.codec.SegmentCodec;
import com.lanmezo.universal.internal.annotation.codec.SegmentParser;
import com.lanmezo.universal.internal.view.Drawing;
import com.lanmezo.universal.session.CallSession;

import net.midanex.sdk.Jni;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.AndroidProcess;
import testing.Reach;

@RunWith(RobolectricTestRunner.class)
public class AnnotationActionsTest {

    private Drawing drawing;

    @Before
    public void inCall() throws Exception {
        AndroidProcess.start();
        Reach.activeCall();
        CallSession.getInstance().info.setRole(CallSession.CallRole.HOST);
        drawing = new Drawing(AndroidProcess.start());
        drawing.layout(0, 0, 1000, 400);
    }

    @After
    public void hangUp() {
        CallSession.getInstance().clear();
        Jni.reset();
    }

    private static List<String> sent() {
        return Jni.sentMessages("VIDEO_ANNOTATION");
    }

    /** Splits the segments of a payload (after its stroke id) with each prefix's codec. */
    private static List<SegmentCodec> segments(String serialized) throws Exception {
        List<SegmentCodec> out = new ArrayList<>();
        int i = 0;
        // Each segment is a one-character prefix followed by as many characters as the chosen
        // codec reports having read; the loop ends when the string is used up.
        while (i < serialized.length()) {
            SegmentCodec codec = SegmentParser.forPrefix(serialized.charAt(i++));
            i += codec.parse(serialized, i);
            out.add(codec);
        }
        return out;
    }

    private void remote(int strokeId, String serialized) throws Exception {
        AnnotationActions.applyRemoteSegments(strokeId, segments(serialized), drawing, 1000, 400);
    }

    @Test
    public void localAnnotationsAreDrawnAndSent() {
        // The drop takes the id one past what nextStrokeId returns, and the line after it takes
        // the next id. Both draw calls share that second id because they continue one stroke.
        int id = AnnotationActions.nextStrokeId() + 1;
        AnnotationActions.sendLocalDrop(drawing, 0.25f, 0.5f, 1000, 400);
        AnnotationActions.sendLocalDraw(drawing, 0.1f, 0.2f, 1000, 400);
        AnnotationActions.sendLocalDraw(drawing, 0.3f, 0.4f, 1000, 400);
        AnnotationActions.sendLocalPointer(drawing, 0.5f, 0.75f);
        // For example, the drop at 0.25, 0.5 is sent as P250_500 and drawn at 250, 200 (0.25 times
        // 1000, 0.5 times 400). The pointer goes out on stroke 0 with N0 and adds no drop.
        assertEquals(List.of("0" + id + "N1P250_500CFF0000", "0" + (id + 1) + "L100_200CFF0000",
                "0" + (id + 1) + "L300_400CFF0000", "00N0P500_750CFF0000"), sent());
        assertEquals(List.of(new PointF(250, 200)), drawing.getDrops());
        assertEquals(List.of(List.of(new PointF(100, 80), new PointF(300, 160))), drawing.getLocalStrokes());

        AnnotationActions.eraseAll(drawing, true);
        assertEquals("0*D", sent().get(4));
        assertTrue(drawing.getLocalStrokes().isEmpty() && drawing.getDrops().isEmpty());
    }

    @Test
    public void remoteSegmentsAreDrawnAtTheViewSize() throws Exception {
        remote(101, "L100_200CFF0000");
        remote(101, "L300_400CFF0000");
        // A line without a color segment is still drawn, and a new stroke id starts a separate
        // remote stroke.
        remote(102, "L500_500");
        remote(103, "N1P500_500C00FF00");
        remote(0, "N0P250_250CFF0000");
        assertEquals(List.of(List.of(new PointF(100, 80), new PointF(300, 160)), List.of(new PointF(500, 200))),
                drawing.getRemoteStrokes());
        assertEquals(List.of(new PointF(500, 200)), drawing.getDrops());
        assertEquals(new PointF(250, 100), drawing.getPointer());
        // Remote stroke ids push the local counter past them, so the next local id is above 103.
        assertTrue(AnnotationActions.nextStrokeId() > 103);
    }

    @Test
    public void strokeTypeTellsPointerFromDrop() throws Exception {
        // N1 before a point makes it a drop, a bare point moves the pointer, and N2 changes
        // neither.
        remote(111, "N1P100_100");
        remote(112, "P200_200");
        assertEquals(List.of(new PointF(100, 40)), drawing.getDrops());
        assertEquals(new PointF(200, 80), drawing.getPointer());
        remote(113, "N2P300_300");
        assertEquals(1, drawing.getDrops().size());
        assertEquals(new PointF(200, 80), drawing.getPointer());
    }

    @Test
    public void eraseOnThePointerStrokeClearsOnlyPointers() throws Exception {
        remote(121, "L100_100");
        // Stroke 0 carries the pointer, so its D clears only the pointer, while D on 121 removes
        // that stroke.
        remote(0, "N0P200_200");
        remote(0, "D");
        assertNull(drawing.getPointer());
        assertEquals(1, drawing.getRemoteStrokes().size());
        remote(121, "D");
        assertTrue(drawing.getRemoteStrokes().isEmpty());
    }

    @Test
    public void negativePointsEndTheLineUnsentAndAttendeesSendNothing() {
        AnnotationActions.sendLocalDraw(drawing, 0.1f, 0.1f, 1000, 400);
        // The negative point is neither sent nor drawn. It closes the first stroke, so the next
        // point starts a second one, giving two messages and two strokes.
        AnnotationActions.sendLocalDraw(drawing, -1f, -1f, 1000, 400);
        AnnotationActions.sendLocalDraw(drawing, 0.2f, 0.2f, 1000, 400);
        assertEquals(2, sent().size());
        assertEquals(2, drawing.getLocalStrokes().size());

        // As attendee, neither the draw nor the erase adds a message.
        CallSession.getInstance().info.setRole(CallSession.CallRole.ATTENDEE);
        AnnotationActions.sendLocalDraw(drawing, 0.3f, 0.3f, 1000, 400);
        AnnotationActions.eraseAll(drawing, false);
        assertEquals(2, sent().size());
    }
}
