package net.midanex.sdk;

/**
 * The user the cloud accepted on connect.
 */
public final class User {

    private final String id;

    User(String id) {
        this.id = id;
    }

    @Override public String toString() {
        return "User{" + id + "}";
    }
}
