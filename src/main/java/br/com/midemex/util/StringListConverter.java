/*
 * Converts between a comma-separated string and a string list, with the direction fixed by mode.
 */
package br.com.midemex.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public final class StringListConverter implements Function<Object, Object> {
	public final int mode;

	public StringListConverter(int mode) {
		this.mode = mode;
	}

	@Override
	public Object apply(Object value) {
		// Mode 0 ignores value and returns an empty list. Mode 1 splits, so "a,b" gives [a, b] and
		// "" gives []. Any other mode joins with commas.
		switch (mode) {
		case 0:
			return new ArrayList<String>();
		case 1:
			String data = (String) value;
			return data.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(data.split(",")));
		default:
			return TextUtils.join(",", (List<String>) value);
		}
	}
}
