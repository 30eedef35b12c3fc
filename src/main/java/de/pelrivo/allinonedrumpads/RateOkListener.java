package de.pelrivo.allinonedrumpads;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page, then applies value 4 to setting "r" so the app asks no more.
 */
class RateOkListener implements DialogInterface.OnClickListener {
    final Game game;

    RateOkListener(final Game game) {
        this.game = game;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        game.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + game.getPackageName())));
        game.saveByte("r", (byte) 4);
        dialog.cancel();
    }
}
