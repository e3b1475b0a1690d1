package com.lanmezo.universal.consent;

/**
 * The user's answer to the consent request: accepted, denied, or not given yet (unset).
 */
public final class ConsentResult {

    private final Boolean value;

    private ConsentResult(Boolean value) {
        this.value = value;
    }

    public static ConsentResult accepted() {
        return new ConsentResult(Boolean.TRUE);
    }

    public static ConsentResult denied() {
        return new ConsentResult(Boolean.FALSE);
    }

    public static ConsentResult unset() {
        return new ConsentResult(null);
    }

    public boolean isUnset() {
        return value == null;
    }

    public boolean isAccepted() {
        return Boolean.TRUE.equals(value);
    }

    /**
     * True when accepted, false when denied, null when unset.
     */
    public Boolean getValue() {
        return value;
    }
}
