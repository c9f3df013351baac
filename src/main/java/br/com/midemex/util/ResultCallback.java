package br.com.midemex.util;

/** Callback interface used to deliver asynchronous operation results. */
public interface ResultCallback
{
	
	/**
	 * Called with the result text. SincronizarRadioTask only calls it with a non-empty string.
	 */
	void onResult(String result);
}
