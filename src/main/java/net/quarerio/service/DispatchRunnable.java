/*
 * Turns one of three calls into a Runnable: index picks the method and target is cast to the type
 * that branch needs, so each index must be paired with a target of the right type.
 */
package net.quarerio.service;

public final class DispatchRunnable implements Runnable {
    public final int index;
    public final Object target;

    public DispatchRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        // Indexes 0 and 1 both need a BlePttService target; a mismatched target fails with
        // ClassCastException only when run is called.
        switch (this.index) {
            case 0:
                ((BlePttService) this.target).checkBondedDevicesIfIdle();
                return;
            case 1:
                ((BlePttService) this.target).downloadProfilesFromJson();
                return;
            // Any index other than 0 or 1 runs this branch, and target must then be a
            // BlePttService.GattCallback.
            default:
                ((BlePttService.GattCallback) this.target).scheduleScanRestart();
                return;
        }
    }
}
