package com.lanmezo.universal.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Annotation layer over the video: local and remote strokes, the remote pointer and the drops
 * (pins), in view pixels. A negative point ends the current stroke of its side, so the next point
 * starts a new one. Safe to feed from any thread; it redraws on the UI thread.
 */
public class Drawing extends View {

    private static final float STROKE_WIDTH = 6f;
    private static final float MARK_RADIUS = 18f;

    private final List<List<PointF>> localStrokes = new ArrayList<>();
    private final List<List<PointF>> remoteStrokes = new ArrayList<>();
    private final List<PointF> drops = new ArrayList<>();
    private PointF pointer;
    private boolean localNewLine = true;
    private boolean remoteNewLine = true;
    // Six hex digits, the form ColorCode sends.
    private String localColor = "FF0000";

    private final Paint localPaint = strokePaint(Color.RED);
    private final Paint remotePaint = strokePaint(Color.BLUE);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Drawing(Context context) {
        super(context);
    }

    public Drawing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Paint strokePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * True when the next local point starts a new stroke.
     */
    public synchronized boolean isNewLine() {
        return localNewLine;
    }

    public void performLocalDraw(float x, float y) {
        synchronized (this) {
            localNewLine = addPoint(localStrokes, localNewLine, x, y);
        }
        postInvalidate();
    }

    public void performRemoteDraw(float x, float y) {
        synchronized (this) {
            remoteNewLine = addPoint(remoteStrokes, remoteNewLine, x, y);
        }
        postInvalidate();
    }

    /**
     * Returns whether the next point starts a new stroke.
     */
    private static boolean addPoint(List<List<PointF>> strokes, boolean newLine, float x, float y) {
        if (x < 0 || y < 0) {
            return true;
        }
        if (newLine || strokes.isEmpty()) {
            strokes.add(new ArrayList<PointF>());
        }
        strokes.get(strokes.size() - 1).add(new PointF(x, y));
        return false;
    }

    /**
     * Moves the remote pointer.
     */
    public void performRemotePointer(float x, float y) {
        synchronized (this) {
            pointer = new PointF(x, y);
        }
        postInvalidate();
    }

    public void performLocalDrop(float x, float y) {
        addDrop(x, y);
    }

    public void performRemoteDrop(float x, float y) {
        addDrop(x, y);
    }

    private void addDrop(float x, float y) {
        synchronized (this) {
            drops.add(new PointF(x, y));
        }
        postInvalidate();
    }

    public void removePointers() {
        synchronized (this) {
            pointer = null;
        }
        postInvalidate();
    }

    /**
     * Clears strokes, drops and the pointer.
     */
    public void erase() {
        synchronized (this) {
            localStrokes.clear();
            remoteStrokes.clear();
            drops.clear();
            pointer = null;
            localNewLine = true;
            remoteNewLine = true;
        }
        postInvalidate();
    }

    /**
     * The local colour as six hex digits (RRGGBB), as sent with each local annotation.
     */
    public synchronized String getLocalColor() {
        return localColor;
    }

    /** Local strokes, each a copy of its points in order. */
    public synchronized List<List<PointF>> getLocalStrokes() {
        return copy(localStrokes);
    }

    /** Remote strokes, each a copy of its points in order. */
    public synchronized List<List<PointF>> getRemoteStrokes() {
        return copy(remoteStrokes);
    }

    /** Local and remote drops, in the order they were placed. */
    public synchronized List<PointF> getDrops() {
        return Collections.unmodifiableList(new ArrayList<>(drops));
    }

    /** The remote pointer, or null when there is none. */
    public synchronized PointF getPointer() {
        return pointer;
    }

    private static List<List<PointF>> copy(List<List<PointF>> strokes) {
        List<List<PointF>> copy = new ArrayList<>();
        for (List<PointF> stroke : strokes) {
            copy.add(Collections.unmodifiableList(new ArrayList<>(stroke)));
        }
        return Collections.unmodifiableList(copy);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas, localStrokes, localPaint);
        drawStrokes(canvas, remoteStrokes, remotePaint);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(Color.YELLOW);
        for (PointF drop : drops) {
            canvas.drawCircle(drop.x, drop.y, MARK_RADIUS, markPaint);
        }
        if (pointer != null) {
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(STROKE_WIDTH);
            markPaint.setColor(remotePaint.getColor());
            canvas.drawCircle(pointer.x, pointer.y, MARK_RADIUS, markPaint);
        }
    }

    private static void drawStrokes(Canvas canvas, List<List<PointF>> strokes, Paint paint) {
        for (List<PointF> stroke : strokes) {
            if (stroke.size() == 1) {
                PointF p = stroke.get(0);
                canvas.drawPoint(p.x, p.y, paint);
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < stroke.size(); i++) {
                PointF p = stroke.get(i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
