/*
 * Small text helpers; isEmpty counts null and whitespace-only text, such as "  ", as empty.
 */
package unnamed;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Returns the text as it is: the app searches YouTube in English.
     */
    public static String localize(String text) {
        return text;
    }
}
