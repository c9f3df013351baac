package br.com.midemex.util;

import java.util.ArrayDeque;

/**
 * XML messages still waiting to be handled; TaskRunnable kind 26 runs its job once this is empty.
 */
public class XmlHelper {
    public final ArrayDeque<String> pending = new ArrayDeque<>();
}
