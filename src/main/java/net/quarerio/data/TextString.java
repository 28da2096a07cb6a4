/*
 * Holds four fixed message strings, read by index starting from zero.
 */
package net.quarerio.data;

public class TextString {
	public static String[] text={
		"Cobalah beberapa saat lagi",
		"Terhenti",
		"Hang up",
		"Maksimum waktu bicara terlampaui"
	};
}
