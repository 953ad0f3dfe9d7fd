/*
 * On confirmation, signs the user out through AuthManager and then finishes the given MapActivity.
 */
package quadazo.live;

import quadazo.live.auth.AuthManager;

class SignOutConfirmListener extends Utils.ConfirmDialogListener {

    final MapActivity mapActivity;

    SignOutConfirmListener(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    void onConfirm() {
        AuthManager.getInstance(mapActivity).signOut(mapActivity);
        mapActivity.finish();
    }
}
