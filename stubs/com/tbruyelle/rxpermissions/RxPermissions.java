/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1 API; not served): asks Android
 * for the permissions not yet granted through a headless support fragment and emits the user's
 * answer from its onRequestPermissionsResult.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) {
                if (!p.granted) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Emits one {@link Permission} per name, then completes. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(name, true));
            } else {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            return Observable.from(granted);
        }
        // Unlike RxPermissions, which asks for the permissions only when the returned Observable
        // is subscribed to, this stub opens the dialog as soon as requestEach is called. The
        // ReplaySubject keeps the answers for a subscriber that arrives after the user has
        // replied.
        ReplaySubject<Permission> answers = ReplaySubject.create();
        RequestFragment fragment = fragment();
        int requestCode = fragment.nextRequestCode++;
        String[] names = missing.toArray(new String[0]);
        fragment.requests.put(requestCode, names);
        fragment.answers.put(requestCode, answers);
        fragment.requestPermissions(names, requestCode);
        return Observable.concat(Observable.from(granted), answers);
    }

    private RequestFragment fragment() {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /** Headless fragment that receives the permission dialogs' answers, one subject per request. */
    public static class RequestFragment extends Fragment {
        final Map<Integer, String[]> requests = new HashMap<>();
        final Map<Integer, ReplaySubject<Permission>> answers = new HashMap<>();
        int nextRequestCode = 1;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ReplaySubject<Permission> subject = answers.remove(requestCode);
            String[] names = requests.remove(requestCode);
            if (subject == null) {
                return;
            }
            // a dismissed dialog answers with empty arrays: every permission asked for is denied
            List<String> granted = new ArrayList<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                }
            }
            for (String name : names) {
                subject.onNext(new Permission(name, granted.contains(name)));
            }
            subject.onCompleted();
        }
    }
}
