// Stand-in for AndPermission: asks Android for permissions through the fragment and hands the answer to the
// fragment when it implements PermissionListener.
package com.yanzhenjie.permission;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (!(target instanceof PermissionListener)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            ((PermissionListener) target).onSucceed(requestCode, granted);
        } else {
            ((PermissionListener) target).onFailed(requestCode, denied);
        }
    }

    public static class Request {

        private final Fragment fragment;
        private int requestCode;
        private String[] permissions = {};

        Request(Fragment fragment) {
            this.fragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        // Asks Android for the permissions; the answer comes to the fragment.
        public void send() {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}
