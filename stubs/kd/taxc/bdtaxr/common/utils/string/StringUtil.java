// Stand-in for the shared tax library: string helpers.
package kd.taxc.bdtaxr.common.utils.string;

public class StringUtil {

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
