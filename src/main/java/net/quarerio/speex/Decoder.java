package net.quarerio.speex;

/**
 * Utility class to decode using the 'SpeexCodec' native library which
 * decodes a array of byte data encoded with the 'speex' VOIP codec back
 * into a array of 16bit signed integers making up the voice.
 * 
 * @see Encoder
 * 
 */
public class Decoder {

	static {
		// Runs once when the class is first initialized, before any native method can be called.
		// If the library cannot be found, class initialization fails with UnsatisfiedLinkError and
		// the class stays unusable. Encoder loads the same library, and a repeated load request in
		// one class loader is ignored, so either class may load first.
		System.loadLibrary("SpeexCodec");
	}

	/**
	 * Initializes the decoder.
	 */
	public native void init();

	/**
	 * Decode the given array of byte data into a array of signed 16 bit
	 * integers representing the voice.
	 * 
	 * @param encdata
	 *            The byte data returned from the appropriate Encode method.
	 * @return array of 16 bit signed integers which includes the voice data.
	 */
	public native short[] decode(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode2(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode3(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode4(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode5(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode6(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode7(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode8(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode9(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode10(byte[] encdata);

	/**
	 * @see Decoder#decode(byte[])
	 * 
	 */
	public native short[] decode11(byte[] encdata);

}
