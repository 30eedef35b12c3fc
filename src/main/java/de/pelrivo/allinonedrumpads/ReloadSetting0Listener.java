/*
 * On a click, stores byte 0 under key "r" through game.saveByte, then closes the dialog; no other
 * state changes.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class ReloadSetting0Listener implements DialogInterface.OnClickListener {
    final Game game;

    ReloadSetting0Listener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        game.saveByte("r", (byte) 0);
        dialog.cancel();
    }
}
