// Stand-in for Firebase's InstanceIdResult: carries a push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
