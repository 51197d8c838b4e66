/*
 * Lists the outbox filters as constants, each with the string the server request uses; getType and
 * toJSONString return the same field.
 */
package agi.client.types.outbox;

/**
 * Each constant carries its lowercase string form in type.
 */
public enum Status {
    SENT("sent"),
    FUTURE("future"),
    ASYNC_FUTURE("async_future");

    public final String type;

    private Status(final String type) {
        this.type = type;
    }

    public final String getType() {
        return this.type;
    }

    /**
     * The value of the outbox request's status parameter.
     */
    public final String toJSONString() {
        return this.type;
    }
};
