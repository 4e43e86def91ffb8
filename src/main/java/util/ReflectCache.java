package util;

import java.lang.reflect.Method;

/** Methods looked up once and called by DispatchTask kind 3. */
public class ReflectCache {
    public static Method primaryMethod;
    public static Method fallbackMethod;
}
