/*
 * Defines int codes for user roles, which Peoples.getDrawableId maps to icons. The values skip 1,
 * 9 and 16, and ERROR is 100. The fields are not final, so reassigning one changes every
 * comparison against it.
 */
package net.quarerio.data;

public class UserType {
	public static int VOICE=2;
	public static int OPERATOR=3;
	public static int SILENT=4;
	public static int CONTROLLED=5;
	public static int WAIT=6;
	public static int MODERATOR=7;
	public static int OTHER=8;
	public static int ERROR=100;
	public static int ADMIN=10;
	public static int BUG=11;
	public static int RADIO=12;
	public static int ADMIN3=13;
	public static int ADMIN4=14;
	public static int HALF_OPS=15;
	public static int BROADCAST=17;
	public static int MONITOR=18;
}
