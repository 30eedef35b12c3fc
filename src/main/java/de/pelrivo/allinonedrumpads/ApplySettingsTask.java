package de.pelrivo.allinonedrumpads;

class ApplySettingsTask implements Runnable {
    private final SettingsApplyListener listener;

    ApplySettingsTask(SettingsApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Set up the pads off the UI thread, then clear the loading flag
        listener.game.setupPads(listener.game.getResources());
        // Reached only if setupPads returns normally; an exception leaves loading true.
        listener.game.loading = false;
    }
}
