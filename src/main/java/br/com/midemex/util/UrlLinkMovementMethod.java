package br.com.midemex.util;

import android.text.method.LinkMovementMethod;

/**
 * One shared movement method that makes the links in a text (a ride's notes) open when touched.
 */
public class UrlLinkMovementMethod extends LinkMovementMethod {
    public static UrlLinkMovementMethod instance;
}
