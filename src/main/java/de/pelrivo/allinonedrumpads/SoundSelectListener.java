/*
 * Plays a preview of the sound picked in a dialog list and records it as pending; the saved stream
 * id lets later clicks pause it.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;
import android.media.AudioManager;

class SoundSelectListener implements DialogInterface.OnClickListener {
    final Game game;

    SoundSelectListener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        game.pendingSound = (byte) item;
        game.volume = game.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Stop the previous preview before playing the newly selected sound
        game.soundPool.pause(game.lastStreamId);
        // Priority 1, no loop (0) and normal rate (1.0f), with the same volume on both channels.
        game.lastStreamId = game.soundPool.play(game.soundIds[item], game.volume, game.volume, 1, 0, 1.0f);
    }
}
