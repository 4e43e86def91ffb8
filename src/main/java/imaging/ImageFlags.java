package imaging;

public final class ImageFlags {
    public static int flags;
}
