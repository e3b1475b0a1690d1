package net.midanex.sdk;

/**
 * A producer of the local video of a {@link Call}, bound through {@link u#setProducer(v)}.
 */
public interface v {
}
