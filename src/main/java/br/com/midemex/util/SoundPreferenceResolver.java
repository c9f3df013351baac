/*
 * Decides whether a notification sound value is used. It maps a message tag to a preference key
 * and checks that key against the string set stored under prefNotifSoundDefaultKey.
 */
package br.com.midemex.util;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class SoundPreferenceResolver {

	/**
	 * Read-only after static init. Only tags listed here can produce "NoSound".
	 */
	public static final Map<String, String> SOUND_KEYS;

	static {
		Map<String, String> map = new HashMap<>();
		map.put("idMsgVariada", "prefSoundMsgVariadaKey");
		map.put("idMsgPergunta", "prefSoundMsgPerguntaKey");
		map.put("idMsgNovoChamado", "prefSoundMsgNovoChamadoKey");
		map.put("idMsgNovoChamadoProg", "prefSoundMsgNovoChamadoProgKey");
		map.put("idMsgOfereceQRV", "prefSoundMsgOfereceQRVKey");
		map.put("idMsgAlertaQRV", "prefSoundMsgAlertaQRVKey");
		map.put("idNotifIni", "prefSoundNotifIniKey");
		SOUND_KEYS = Collections.unmodifiableMap(map);
	}

	/**
	 * Mapped tags return value when their key is in the set, otherwise "NoSound". For example,
	 * "idMsgPergunta" with an empty set gives "NoSound". idSinalGps and idServiceDesc return value
	 * only when their key is present. Every other case returns "".
	 */
	public static String resolveSound(SharedPreferences preferences, String prefSoundTag, String value) {
		String prefSoundKey = SOUND_KEYS.get(prefSoundTag);
		Set<String> defaultSounds = preferences.getStringSet("prefNotifSoundDefaultKey", Collections.<String>emptySet());
		
		if (prefSoundKey != null) {
			return (defaultSounds != null && defaultSounds.contains(prefSoundKey)) ? value : "NoSound";
		}
		if ("idSinalGps".equals(prefSoundTag) && defaultSounds != null
				&& defaultSounds.contains("prefSoundSinalGpsKey")) {
			return value;
		}
		
		if ("idServiceDesc".equals(prefSoundTag) && defaultSounds != null
				&& defaultSounds.contains("prefSoundTdServiceDescKey")) {
			return value;
		}		
		
		return "";
	}
}
