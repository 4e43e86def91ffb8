/*
 * A download entry with a fixed id and a finished flag.
 */
package download;

public class Entry {
    public final int id;
    public boolean finished;

    public Entry(int id) {
        this.id = id;
    }
}
