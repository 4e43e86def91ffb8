/*
 * Holds the single shared ConfigHolder that every download registers with.
 */
package app.request;

public class Registry {
    public static ConfigHolder INSTANCE = new ConfigHolder();
}
