/*
 * Exposes one public static string, "pushNotification", for other classes to read.
 */
package priviNor.config;

public class Config {

    public static String STR_PUSH = "pushNotification";
}
