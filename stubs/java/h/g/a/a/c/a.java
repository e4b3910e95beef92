/*
 * Stand-in for the digest/encoding helper h.g.a.a.c.a of an unnamed library (obfuscated in the first commit). It does
 * the signing helper's work (lib.crypto.core SignUtils) and hands on to it: f = hex MD5 digest, i = Base64 of a string.
 */
package h.g.a.a.c;

import lib.crypto.core.common.digest.SignUtils;

public class a {

    public static String f(String s) {
        return SignUtils.digest(s);
    }

    public static String i(String s) {
        return SignUtils.encode(s);
    }
}
