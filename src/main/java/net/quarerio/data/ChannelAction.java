/*
 * Holds three numeric codes for channel movement: none, down and up.
 */
package net.quarerio.data;

public class ChannelAction {
    public static int CHANNEL_NONE = 0;
    public static int CHANNEL_DOWN = 2;
    public static int CHANNEL_UP = 3;
}
