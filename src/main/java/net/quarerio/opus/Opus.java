package net.quarerio.opus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

/**
 * The app's Opus codec over Concentus (pure Java). One object holds at most one decoder and one
 * encoder; callers synchronize on it when they share it between threads.
 */
public class Opus {
    private OpusDecoder decoder;
    private int decoderChannels;
    private OpusEncoder encoder;
    private int encoderChannels;
    /**
     * 1275 bytes is the largest single-frame Opus packet; this one buffer is reused by every
     * encode.
     */
    private final byte[] packet = new byte[1275];

    /** Returns 0 on success, -1 when the rate or channel count is not supported. */
    public int decoderInit(int sampleRate, int channels) {
        try {
            decoder = new OpusDecoder(sampleRate, channels);
            // The channel count is kept to size the output of decode.
            decoderChannels = channels;
            return 0;
        } catch (Exception e) {
            // A failed init also drops any earlier decoder, so decode returns null afterwards.
            decoder = null;
            return -1;
        }
    }

    /**
     * Decodes one packet into interleaved samples, frameSize per channel at most; returns null for
     * a bad packet. A mono packet comes out on both channels of a stereo decoder.
     */
    public short[] decode(byte[] data, int frameSize, int fec) {
        if (decoder == null || data == null || data.length == 0) return null;
        try {
            // Sized for a full frame: for 320 samples per channel, 320 shorts mono or 640 stereo.
            short[] out = new short[frameSize * decoderChannels];
            int samples = decoder.decode(data, 0, data.length, out, 0, frameSize, fec != 0);
            if (samples <= 0) return null;
            // A shorter decode is trimmed, so callers can take the array length as the sample
            // count.
            if (samples < frameSize) {
                short[] part = new short[samples * decoderChannels];
                System.arraycopy(out, 0, part, 0, part.length);
                return part;
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public void decoderRelease() {
        // Only drops the reference; the pure Java codec holds nothing else to free.
        decoder = null;
    }

    /** Returns 0 on success, -1 when the settings are not supported. */
    public int encoderInit(int sampleRate, int channels, int bitrate) {
        try {
            // Stereo uses the general audio mode and mono the voice mode.
            encoder = new OpusEncoder(sampleRate, channels,
                    channels == 2 ? OpusApplication.OPUS_APPLICATION_AUDIO : OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(bitrate);
            encoderChannels = channels;
            return 0;
        } catch (Exception e) {
            encoder = null;
            return -1;
        }
    }

    /**
     * Encodes frameSize samples per channel (interleaved when stereo) into one packet; returns
     * null when the encoder is missing or fails.
     */
    public byte[] encode(short[] pcm, int frameSize) {
        // A buffer that is too short is refused instead of being read past its end.
        if (encoder == null || pcm == null || pcm.length < frameSize * encoderChannels) return null;
        try {
            int len = encoder.encode(pcm, 0, frameSize, packet, 0, packet.length);
            if (len <= 0) return null;
            // Copied out because the next encode reuses packet.
            byte[] out = new byte[len];
            System.arraycopy(packet, 0, out, 0, len);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public void encoderRelease() {
        encoder = null;
    }
}
