/*
 * Marks an entry finished by setting its flag; nothing else changes.
 */
package download;

public class Tracker {
    public void finish(Entry entry) {
        entry.finished = true;
    }
}
