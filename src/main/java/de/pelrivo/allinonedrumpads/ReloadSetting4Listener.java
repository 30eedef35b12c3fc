/*
 * On a click, stores byte 4 under key "r", the key ReloadSetting0Listener also writes, so the
 * later click wins; then closes the dialog.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class ReloadSetting4Listener implements DialogInterface.OnClickListener {
    final Game game;

    ReloadSetting4Listener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        game.saveByte("r", (byte) 4);
        dialog.cancel();
    }

}
