/*
 * Turns local touches into annotation messages for the video data channel and replays parsed
 * remote segments onto a Drawing. Outgoing payloads are "0", a stroke id, then codec segments
 * whose coordinates are scaled from the 0..1 range to integers 0..1000. Incoming coordinates are
 * divided by 1000 and scaled back by width and height. Stroke ids and the per-stroke type map are
 * static and shared by every Drawing, and applyRemoteSegments raises maxStrokeId so that later
 * local ids stay above remote ones.
 */
package com.lanmezo.universal.internal.annotation;

import android.util.SparseIntArray;

import com.lanmezo.universal.internal.annotation.codec.ColorCode;
import com.lanmezo.universal.internal.annotation.codec.EraseCode;
import com.lanmezo.universal.internal.annotation.codec.LineSegment;
import com.lanmezo.universal.internal.annotation.codec.NumberSegment;
import com.lanmezo.universal.internal.annotation.codec.PointSegment;
import com.lanmezo.universal.internal.annotation.codec.SegmentCodec;
import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.internal.view.Drawing;
import com.lanmezo.universal.session.CallSession;

import java.util.List;

public class AnnotationActions {

    /**
     * Id of the local stroke in progress, replaced by a fresh id whenever the drawing reports a
     * new line.
     */
    private static int localStrokeId;
    /**
     * Last remote stroke id drawn; when it changes, a (-10, -10) draw is issued to separate the
     * new stroke from the old one.
     */
    private static int remoteStrokeId;

    /**
     * Id of the last remote pointer stroke; an erase carrying this id clears pointers instead of
     * the whole drawing.
     */
    private static int remotePointerStrokeId;

    /**
     * Highest stroke id seen locally or remotely; nextStrokeId pre-increments it, so the first id
     * handed out is 1.
     */
    private static int maxStrokeId = 0;
    // Stroke id -> type announced by a number segment (0 = pointer, 1 = drop)
    static final SparseIntArray strokeTypes = new SparseIntArray();

    public static int nextStrokeId() {
        return ++maxStrokeId;
    }

    /**
     * For example, x=0.25, y=0.5 with next id 3 sends "03N1P250_500" followed by "C" and the local
     * color; type 1 marks a drop.
     */
    public static void sendLocalDrop(Drawing drawing, float x, float y, int width, int height) {
        drawing.performLocalDrop(x*width, y*height);
        StringBuilder payload = new StringBuilder();

        payload.append("0").
                append(nextStrokeId()).
                append(NumberSegment.format(1)).
                append(PointSegment.format((int) (x * 1000), (int) (y * 1000))).
                append(ColorCode.encode(drawing.getLocalColor()));

        DataChannelAction.VIDEO_ANNOTATION.send(payload.toString());
    }

    public static void sendLocalDraw(Drawing drawing, float x, float y, int width, int height) {
        CallSession session = CallSession.getInstance();
        // Attendees neither draw locally nor send anything.
        if(session.info.role() == CallSession.CallRole.ATTENDEE){
            return;
        }
        LineSegment segment = new LineSegment((int) (x * 1000), (int) (y * 1000));
        // The id is allocated before the negative check below, so a point that is not sent can
        // still start a new stroke id.
        if (drawing.isNewLine()) {
            localStrokeId = nextStrokeId();
        }

        drawing.performLocalDraw(x*width, y*height);

        // Negative points are drawn locally but never sent.
        if (x < 0 || y < 0) {
            return;
        }

        StringBuilder payload = new StringBuilder();

        payload.
                append("0").
                append(localStrokeId).
                append(segment).
                append(ColorCode.encode(drawing.getLocalColor()));

        DataChannelAction.VIDEO_ANNOTATION.send(payload.toString());
    }
	
	public static void clearPointers(Drawing drawing) {
		drawing.removePointers();
	}

    /**
     * The fixed "00" prefix means pointer messages never allocate a stroke id; the N0 segment
     * marks the type as pointer.
     */
    public static void sendLocalPointer(Drawing drawing, float x, float y) {
        StringBuilder payload = new StringBuilder();

        payload.
                append("00").
                append(NumberSegment.format(0)).
                append(PointSegment.format((int) (x * 1000), (int) (y * 1000))).
                append(ColorCode.encode(drawing.getLocalColor()));

        DataChannelAction.VIDEO_ANNOTATION.send(payload.toString());
    }

    public static void eraseAll(Drawing drawing, boolean remote) {
        // "0*D" goes out only when remote is true; the local drawing is erased either way.
        if (remote) {
            DataChannelAction.VIDEO_ANNOTATION.send("0*D");
        }
        drawing.erase();
    }

    public static void applyRemoteSegments(int strokeId, List<SegmentCodec> segments, Drawing drawing,
                                           int width, int height
    ) {
        // Keeps local ids from colliding with remote ones, e.g. a remote id of 7 makes the next
        // local id 8.
        if (strokeId > maxStrokeId) {
            maxStrokeId = strokeId;
        }
        for (SegmentCodec seg : segments) {
            if (seg instanceof LineSegment) {
                LineSegment line = (LineSegment) seg;
                if (strokeId != remoteStrokeId) {
                    drawing.performRemoteDraw(-10, -10);
                }
                remoteStrokeId = strokeId;
                drawing.performRemoteDraw(line.getX() / 1000f*width, line.getY() / 1000f*height);
            } else if (seg instanceof NumberSegment) {
                int type = ((NumberSegment) seg).getValue();
                strokeTypes.append(strokeId, type);
            } else if (seg instanceof PointSegment) {
                PointSegment pt = (PointSegment) seg;
                // SparseIntArray.get returns 0 for a stroke with no number segment, so such points
                // are shown as pointers.
                int type = strokeTypes.get(strokeId);
				switch(type){
					case 0:
						remotePointerStrokeId = strokeId;
						drawing.performRemotePointer(pt.getX() / 1000f*width, pt.getY() / 1000f*height);
						break;
					case 1:
						drawing.performRemoteDrop(pt.getX() / 1000f*width, pt.getY() / 1000f*height);
						break;
					default:
							break;
				}
            } else if (seg instanceof ColorCode) {
            } else if (seg instanceof EraseCode) {
				if(strokeId == remotePointerStrokeId){
					clearPointers(drawing);
				} else {
					eraseDrawing(drawing);
				}
            }
        }
    }
	
	public static void eraseDrawing(Drawing drawing){
		drawing.erase();
	}

}
