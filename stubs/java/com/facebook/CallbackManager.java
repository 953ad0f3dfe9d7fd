/*
 * Stand-in for the Facebook SDK's CallbackManager (facebook-core): the login dialog lives in the
 * Facebook app or its web page, which can't be reached here, so LoginManager answers the
 * registered callback itself and no activity result is ever Facebook's.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
