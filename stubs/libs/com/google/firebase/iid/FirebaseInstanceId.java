// Stand-in for Firebase's FirebaseInstanceId: no sign-in service here, so the token task fails.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>(null, new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }
}
