package app.startup;

/**
 * The app's string decoder. It passes its input through: the strings that the code hides stay
 * as they are written.
 */
public final class StringDecoder {

    public static String decode(String str) {
        return str;
    }
}
