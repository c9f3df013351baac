/*
 * Callback that receives three string values in one call.
 */
package br.com.midemex.util;

public interface TripleStringCallback {

	void onValues(String first, String second, String third);
}
