/*
 * Mutable pair of int bounds, start and end, which the constructor sets directly.
 */
package net.quarerio.data;

public class ChannelRange {
    public int start;
    public int end;

    public ChannelRange(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
