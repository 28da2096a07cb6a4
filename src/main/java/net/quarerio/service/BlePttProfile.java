/*
 * Describes one kind of BLE push-to-talk button: the text to look for in its device name, the GATT
 * service and characteristic to subscribe to, and the byte position and values that mean press and
 * release.
 */
package net.quarerio.service;

import java.util.UUID;

public class BlePttProfile {
    public String deviceNamePattern;
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public int byteIndex;
    public byte pttOnValue;
    public byte pttOffValue;

    public BlePttProfile(String deviceNamePattern, String serviceUuid, String charUuid, int byteIndex, byte pttOn, byte pttOff) {
        this.deviceNamePattern = deviceNamePattern;
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.characteristicUuid = UUID.fromString(charUuid);
        this.byteIndex = byteIndex;
        this.pttOnValue = pttOn;
        this.pttOffValue = pttOff;
    }
}
