package net.midanex.sdk;

/**
 * A producer of the local video of a {@link Call}, bound through {@link VideoModule#setProducer(VideoProducer)}.
 */
public interface VideoProducer {
}
