/*
 * Immutable event that carries only an int code.
 */
package event;

public final class EventMessage {
    public final int code;

    public EventMessage(int code) {
        this.code = code;
    }
}
