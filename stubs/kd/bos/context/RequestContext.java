/* Stand-in of the host platform: the signed-in user. */
package kd.bos.context;

public class RequestContext {
    private static long userId;

    public static long getUserId() {
        return userId;
    }

    public static void login(long id) {
        userId = id;
    }
}
