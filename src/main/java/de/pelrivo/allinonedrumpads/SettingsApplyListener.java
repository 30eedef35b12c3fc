/*
 * Applies a chosen grid mode: marks the game as loading, stores the clicked index and rebuilds the
 * pads on a background thread.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class SettingsApplyListener implements DialogInterface.OnClickListener {
    final Game game;

    SettingsApplyListener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // ApplySettingsTask clears this after setupPads returns.
        game.loading = true;
        game.gridMode = (byte) id;

        // The dialog closes at once while setup continues on this thread.
        new Thread(new ApplySettingsTask(this)).start();

        dialog.cancel();
    }
}
