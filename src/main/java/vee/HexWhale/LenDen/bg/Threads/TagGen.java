/*
 * Gives a class's simple name, for use as a tag.
 */
package vee.HexWhale.LenDen.bg.Threads;

public class TagGen {

    public static String getTag(Class<?> mClass) {
        return mClass.getSimpleName();
    }
}
