/*
 * On a click, stores byte 1 under key "h" through game.saveByte, then closes the dialog; no other
 * state changes.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class ReloadSetting1Listener implements DialogInterface.OnClickListener {
    final Game game;

    ReloadSetting1Listener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        game.saveByte("h", (byte) 1);
        dialog.cancel();
    }
}
