/*
 * Four outcomes of a permission request: all granted, some granted, all denied but askable again,
 * and all denied for good.
 */
package com.brineria.gwjniutils.gwcoreutils.permissionext;

import java.util.List;

public interface PermissionListener {
    void onAlwaysSucceed(List<String> permissionsAcquired);

    void onPartialSucceed(List<String> permissionsAcquired, List<String> permissionsDenied);

    void onNoPermissionSucceed(List<String> permissionsDenied);

    void onAlwaysDenied(List<String> denied);
}
