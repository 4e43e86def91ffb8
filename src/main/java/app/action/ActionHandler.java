/*
 * Declares one no-argument action that callers run through perform().
 */
package app.action;

public interface ActionHandler {
    void perform();
}
