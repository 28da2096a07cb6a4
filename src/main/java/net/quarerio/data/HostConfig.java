/*
 * Collects static URLs for the app's server endpoints, plus version numbers. Most endpoints are
 * built by appending a script name to base during class initialisation, so changing base at
 * runtime does not update them. getPrivacy picks an Indonesian or English privacy page from the
 * device's default locale.
 */
package net.quarerio.data;

import java.util.Locale;

public class HostConfig {
    public static String base = "https://query.radio.example/";
    public static int version = 239;
    public static int subversion = 0;
    public static String location = base+"loc.php";
    public static String query = base+"s.php";
    public static String word = base+"kata.php";

    public static String sandi = base+"sandi.php";
    public static String forgot = base+"lupa.php";
    public static String reg = base+"reg.php";
    public static String sync = base+"sync.php";
    public static String image = base+"image.php";
    public static String delete = base+"delete.php";
    public static String theme = base+"theme.php";


    public static String getPrivacy() {
        String lang = Locale.getDefault().getLanguage();
        // Java may report Indonesian with the legacy code "in" rather than "id", so both are
        // accepted; every other language gets the English page.
        if (lang.equals("in") || lang.equals("id")) {
            return "https://radio.example/privasi.php?lang=id";
        }

        return "https://radio.example/privasi.php?lang=en";
    }

    public static String terms = "https://radio.example/syaratketentuan.php";
    public static String legal = base+"license.php";
    public static String guide = "https://radio.example/panduan.php";


}
