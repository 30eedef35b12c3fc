/*
 * Pauses the sound preview from a dialog button, and closes the dialog only once a sound has been
 * picked.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class PlaybackStopListener implements DialogInterface.OnClickListener {
    final Game game;

    PlaybackStopListener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        game.soundPool.pause(game.lastStreamId);

        // The dialog only closes once a sound has been selected
        if (game.pendingSound != -1) {
            // Resets the id so that later pauses target no stream.
            game.lastStreamId = -1;
        } else {
            // Returning here also leaves lastStreamId unchanged.
            return;
        }

        dialog.cancel();
    }
}
