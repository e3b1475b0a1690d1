package com.lanmezo.universal.media.offline;

/**
 * Posted on the Rtcc bus by OfflineMediaService: running with the 1-based number of the file being
 * sent, then once not running when the service stops.
 */
public class UploadProgressEvent {

	private final boolean running;
	private final int total;
	private final int current;

	public UploadProgressEvent(boolean running, int total, int current) {
		this.running = running;
		this.total = total;
		this.current = current;
	}

	public boolean isRunning() {
		return running;
	}

	public int getTotal() {
		return total;
	}

	public int getCurrent() {
		return current;
	}

	@Override
	public String toString() {
		return "UploadProgressEvent{" +
				"running=" + running +
				", " + current + "/" + total +
				'}';
	}
}
