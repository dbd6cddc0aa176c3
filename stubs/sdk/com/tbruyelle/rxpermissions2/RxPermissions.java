// Stand-in for tbruyelle/RxPermissions (rxpermissions2, not on Maven Central): runtime permissions as an
// Observable, asked through a headless fragment that receives the platform's permission result.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) { this.activity = activity; }

    /**
     * Calls checkSelfPermission on every API level, unlike RxPermissions, which reports any
     * permission as granted below Android 6.0 without checking.
     */
    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isRevoked(String permission) {
        return activity.getPackageManager().isPermissionRevokedByPolicy(permission, activity.getPackageName());
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> ask = new ArrayList<>();
            for (String p : permissions) {
                if (isGranted(p)) emitter.onNext(new Permission(p, true, false));
                else if (isRevoked(p)) emitter.onNext(new Permission(p, false, false));
                else ask.add(p);
            }
            if (ask.isEmpty()) { emitter.onComplete(); return; }
            FragmentManager fm = activity.getFragmentManager();
            Frag f = (Frag) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new Frag();
                fm.beginTransaction().add(f, TAG).commitNow();
            }
            f.emitter = emitter;
            f.requestPermissions(ask.toArray(new String[0]), 42);
        });
    }

    /** Headless fragment: the platform delivers the permission dialog's answer to it. */
    public static class Frag extends Fragment {
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (emitter == null) return;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
            emitter = null;
        }
    }
}
