/* Stand-in of the host platform's licence service: it always refuses. */
package kd.bos.servicehelper;

public class LicenseServiceHelper {
    public static boolean checkLicense(long userId, String appId) {
        return false;
    }
}
