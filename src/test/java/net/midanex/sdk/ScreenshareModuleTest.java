/*
 * Drives the call's screenshare module under Robolectric and checks the exact order of what it
 * causes. setUp starts the app's providers, reaches an active call and registers a bus subscriber
 * that logs each ScreenshareEvent's flags into seen. Peer objects log their producer and consumer
 * callbacks into the same list, and take() drains that list for each assertion. Jni methods push
 * incoming share state, frames and pointers into the call and record what the module sends out.
 * tearDown unregisters the subscriber and resets Jni, so each test begins with an empty record.
 */
package net.midanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.midanex.sdk.bus.Subscribe;
import net.midanex.sdk.event.call.ScreenshareEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AndroidProcess;
import testing.Reach;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class ScreenshareModuleTest {

    /**
     * One ordered log is written by the bus subscriber, every Peer and the pointer receiver, so
     * the interleaving of callbacks and events is part of what the assertions check.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * Kept in a field so that tearDown unregisters the same instance setUp registered. Each entry
     * reads "event sending/receiving", e.g. "event true/false" once sending starts.
     */
    final Object events = new Object() {
        @Subscribe public void on(ScreenshareEvent e) {
            seen.add("event " + e.isSending() + "/" + e.isReceiving());
        }
    };
    Call call;
    ScreenshareModule module;
    /** The module holds its peers weakly: the test keeps them. */
    final List<Object> held = new ArrayList<>();

    /** A producer and consumer that log their callbacks. */
    class Peer implements ScreenshareProducer, ScreenshareConsumer {
        final String name;
        boolean started;
        Sink.ScreenshareSink sink;

        Peer(String name) {
            this.name = name;
            held.add(this);
        }

        /**
         * Producer-side bind keeps the sink the module hands over, which the first test asserts is
         * the call's own screenshare sink.
         */
        public void onBind(Call c, Sink.ScreenshareSink s) {
            sink = s;
            seen.add(name + " bind");
        }

        /**
         * Consumer-side bind logs the same text as the producer form, so the log shows the order
         * of binding, not which form ran.
         */
        public void onBind(Call c) {
            seen.add(name + " bind");
        }

        public void onStart() {
            started = true;
            seen.add(name + " start");
        }

        public void onStop() {
            started = false;
            seen.add(name + " stop");
        }

        public void onUnbind() {
            seen.add(name + " unbind");
        }

        public boolean isStarted() {
            return started;
        }

        /**
         * Logs the timestamp and bitmap size, so frame(7) shows as "c frame 7 4x3".
         */
        public void onFrame(Frame f) {
            seen.add(name + " frame " + f.getTimestamp() + " " + f.getBitmap().getWidth() + "x" + f.getBitmap().getHeight());
        }
    }

    @Before
    public void setUp() throws Exception {
        AndroidProcess.start();
        call = Reach.activeCall();
        module = call.screenshareModule();
        // Registered after the call is reached, so only events raised by the test body reach seen.
        Rtcc.instance().bus().register(events);
    }

    @After
    public void tearDown() {
        Rtcc.instance().bus().unregister(events);
        // Reach.activeCall also resets Jni before connecting, so each test starts from a cleared
        // engine record.
        Jni.reset();
    }

    /**
     * Copies and then clears, so each assertion sees only the entries logged since the previous
     * take.
     */
    List<String> take() {
        List<String> out = new ArrayList<>(seen);
        seen.clear();
        return out;
    }

    static Frame frame(long ts) {
        return new Frame(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), ts);
    }

    @Test
    public void shareRunsThroughTheCall() throws Exception {
        Peer producer = new Peer("p");
        Peer consumer = new Peer("c");
        module.setProducer(producer);
        module.setConsumer(consumer);
        assertSame(call.screenshareSink, producer.sink);

        // start logs "p start" and then its event. receiveShare(true) starts the consumer before
        // its event, and the frame with timestamp 7 reaches the consumer afterwards.
        module.start();
        Jni.receiveShare(true);
        Jni.receiveShareFrame(frame(7));
        assertEquals(Arrays.asList("p bind", "c bind", "p start", "event true/false", "c start", "event true/true",
                "c frame 7 4x3"), take());

        Peer late = new Peer("l");
        // Swapping consumers while receiving stops and unbinds the old one before binding the new
        // one. The new one is started and at once gets the last kept frame, 7.
        module.setConsumer(late);
        assertEquals(Arrays.asList("c stop", "c unbind", "l bind", "l start", "l frame 7 4x3"), take());

        ScreenshareModule.PointerReceiver receiver = (x, y, flag) -> seen.add("pointer " + x + " " + y + " " + flag);
        // The module holds the receiver weakly as well, so the test keeps a reference to it.
        held.add(receiver);
        module.setPointerReceiver(receiver);
        Jni.receivePointer(0.25f, 0.5f, 3);
        assertEquals(Arrays.asList("pointer 0.25 0.5 3"), take());
        module.sendPointer(0.5f, -1f, 15);
        // The send completes off the calling thread, so the test waits for the record rather than
        // checking at once. A y of -1 passes the range check.
        Wait.until(() -> Jni.sentPointers().size() == 1);
        assertEquals("Pointer{0.5, -1.0, 15}", Jni.sentPointers().get(0).toString());

        module.stop();
        // stop only stops the producer. Receiving stays on, so the event reads false/true, and
        // exactly one STARTSHARE and one STOPSHARE have been sent.
        assertEquals(Arrays.asList("p stop", "event false/true"), take());
        assertEquals(Arrays.asList("STARTSHARE", "STOPSHARE"), Jni.sentShareActions());

        call.hangup();
        // Hangup stops the current consumer and raises false/false, then unbinds the consumer
        // before the producer. The replaced consumer c does not appear again.
        assertEquals(Arrays.asList("l stop", "event false/false", "l unbind", "p unbind"), take());
    }

    @Test
    public void onlyRealTransitionsGoOnControllerFirst() {
        Peer producer = new Peer("p");
        module.setProducer(producer);
        take();
        module.start();
        // A second start is not a transition and adds nothing to the log.
        module.start();
        assertEquals(Arrays.asList("p start", "event true/false"), take());

        Frame f = frame(1);
        // The overridden callbacks probe the frame store: a frame pushed from inside onStart is
        // already kept, and it is still kept when onStop runs.
        module.setConsumer(new Peer("c") {
            @Override public void onStart() {
                // the share controller is started first: a frame arriving now is kept
                Jni.receiveShareFrame(f);
                seen.add("kept " + (call.shareReceiver.frameStore.lastFrame() == f));
            }

            @Override public void onStop() {
                seen.add("kept " + (call.shareReceiver.frameStore.lastFrame() == f));
            }
        });
        take();
        Jni.receiveShare(true);
        Jni.receiveShare(true);
        Jni.receiveShare(false);
        Jni.receiveShare(false);
        // Each repeated receiveShare call adds nothing. After false the kept frame is gone, as the
        // next assertion checks.
        assertEquals(Arrays.asList("kept true", "event true/true", "kept true", "event true/false"), take());
        assertNull(call.shareReceiver.frameStore.lastFrame());

        call.hangup();
        take();
        // After hangup these setters raise no callbacks and no events.
        module.setSending(true);
        module.setReceiving(true);
        module.setProducer(new Peer("x"));
        assertEquals(Arrays.asList(), take());
    }

    @Test
    public void pointersOutsideTheirRangesAreDropped() throws Exception {
        // Each row is x, y, flag. Rows with x 1.5 or -0.5, y 1.01 or -2, or flag 16 or -1 are
        // dropped. The two sends after the loop, with x -1 and 0, y 1 and -1, and flags 0 and 15,
        // go through.
        float[][] rejected = {{1.5f, 0f, 0}, {-0.5f, 0f, 0}, {0f, 1.01f, 0}, {0f, -2f, 0}, {0f, 0f, 16}, {0f, 0f, -1}};
        for (float[] p : rejected) {
            module.sendPointer(p[0], p[1], (int) p[2]);
        }
        module.sendPointer(-1f, 1f, 0);
        module.sendPointer(0f, -1f, 15);
        // Waiting for two entries and then comparing the whole list shows that none of the six
        // rejected rows was sent.
        Wait.until(() -> Jni.sentPointers().size() == 2);
        assertEquals("[Pointer{-1.0, 1.0, 0}, Pointer{0.0, -1.0, 15}]", Jni.sentPointers().toString());
    }
}
