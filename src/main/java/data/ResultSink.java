/*
 * Single-method receiver of a Result; a lambda or method reference fits it.
 */
package data;

public interface ResultSink {
    void accept(Result result);
}
