/*
 * Turns numbered messages into UI actions on the activity: codes 0 and 2 open dialogs by id, while
 * code 1 warns of low memory and ends the activity.
 */
package de.pelrivo.allinonedrumpads;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class GameMessageHandler extends Handler {
    final GameActivity activity;

    GameMessageHandler(final GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value matches no case and is ignored.
        switch (msg.what) {
            case 0:
                activity.showDialog(0);
                break;
            case 1:
                Toast.makeText(activity.getApplicationContext(), R.string.your_device_hasn_t_enough_memory, Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 2:
                activity.showDialog(3);
                break;
        }
    }
}
