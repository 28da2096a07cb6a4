/*
 * Defines two groups of int codes, the talk statuses and the TEXT message kinds. The groups
 * overlap in value, for example OK and TEXTBUSY are both 2.
 */
package net.quarerio.data;

public class TalkResponse {
	public static int NONE=0;
	public static int OK=2;
	public static int STOP=4;
	public static int PENDING=3;

	public static int TEXTCUSTOM=1;
	public static int TEXTBUSY=2;
	public static int TEXTSTOP=3;
	public static int TEXTHANGUP=4;
	public static int TEXTLIMIT=6;
}
