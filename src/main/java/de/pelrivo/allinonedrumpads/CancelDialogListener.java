/*
 * Closes the dialog when its button is clicked, with no other effect on the game.
 */
package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final Game game;

    CancelDialogListener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
