/*
 * Discards the pending sound choice, stops the current preview and closes the dialog.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class SoundStopListener implements DialogInterface.OnClickListener {
    final Game game;

    SoundStopListener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 means no selection, which PlaybackStopListener checks before it closes.
        game.pendingSound = -1;
        game.soundPool.pause(game.lastStreamId);
        game.lastStreamId = -1;
        dialog.cancel();
    }
}
