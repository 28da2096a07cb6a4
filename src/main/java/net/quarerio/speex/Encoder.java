package net.quarerio.speex;

/**
 * Utility class to encode using the 'SpeexCodec' native library which
 * encodes a array of 16bit signed integers which we assume makes up a voice
 * packet into a array of byte data using the 'speex' VOIP codec.
 * 
 * @see Decoder
 * 
 */

public class Encoder {

	static {
		// Loads the same native library as Decoder. A failure here surfaces as an error on first
		// use of Encoder, not as a checked exception, so callers wanting a fallback must catch
		// Error.
		System.loadLibrary("SpeexCodec");
	}

	/**
	 * Sets which level to run the encoder at.
	 * 
	 * @param value
	 *            quality level for the encoder
	 */
	public native void quality(int value);

	/**
	 * Initializes the encoder.
	 * 
	 * @param mode
	 *            the codec mode to run the encoder in
	 */
	public native void init(int mode);

	/**
	 * Encode the given array of signed shorts into a byte array using the speex
	 * VOIP codec.
	 * 
	 * @param data
	 *            array of 16 bit signed integers which includes the voice data
	 *            to encode.
	 * @return A array of encoded byte data.
	 */
	public native byte[] encode(short[] data);

}
