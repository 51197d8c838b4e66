package agi.client.types.outbox;

/**
 * Each constant carries its lowercase string form in type.
 */
public enum Filter {
    SENT("sent"),
    FUTURE("future"),
    ASYNC_FUTURE("async_future");

    public final String type;

    private Filter(final String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }
};
