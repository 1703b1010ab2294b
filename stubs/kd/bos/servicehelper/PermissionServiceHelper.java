/*
 * Stand-in of the host platform's functional permission: granted only where a perm_grant row
 * (user, entity, permitem) in the data store says so. A null entity asks for the item on any entity.
 */
package kd.bos.servicehelper;

public class PermissionServiceHelper {
    public static boolean checkFunctionPermission(long userId, String entity, String permItem) {
        return DataStore.rows("perm_grant").stream().anyMatch(grant -> grant.getLong("user") == userId
                && permItem.equals(grant.getString("permitem"))
                && (entity == null || entity.equals(grant.getString("entity"))));
    }
}
