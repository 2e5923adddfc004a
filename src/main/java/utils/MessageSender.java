/*
 * Builds an outgoing game message, encrypts it and emits it to the game server. send adds fields
 * to the caller's JSON in place, chosen by the action code, and stores the data and action in
 * static fields. It then wraps them in an envelope keyed by message type and data. Finally it
 * encrypts the envelope's text with AES/CBC/PKCS5Padding using the configured key and IV, and
 * emits the Base64 text under the request key. The static fields are shared by all callers, and
 * each send overwrites them.
 */
package utils;

import android.util.Base64;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageSender {

	public static JSONObject lastParams = new JSONObject();
	public static boolean sending = false;

	static String encodedPayload;
	static String lastAction;
	static byte[] lastCipherText;
	static byte[] aesKey;

	public static void send(JSONObject jsonData, String action) {

		GameConfig config = GameConfig.getInstance();

		try {

			// Only these three actions carry locale, device id, version and network details. They
			// also match the next check, so they receive both sets of fields.
			if (action.equals(MessageTypes.asCode)
					|| action.equals(MessageTypes.spCode)
					|| action.equals(MessageTypes.hpCode)) {
				jsonData.put(JsonKeys.localeKey, config.locale);
				jsonData.put(JsonKeys.uniqueIdKey,
						PreferenceManager.getUniqueId());
				jsonData.put(JsonKeys.clientVersionKey,
						config.clientVersion);
				jsonData.put(JsonKeys.serverVersionKey,
						config.serverVersion);
				jsonData.put(JsonKeys.networkTypeKey,
						config.networkType);
				jsonData.put(JsonKeys.languageKey, Locale.getDefault()
						.getLanguage());
			}

			if (action.equals(MessageTypes.rpCode)

					|| action.equals(MessageTypes.rffCode)

					|| action.equals(MessageTypes.fmCode)

					|| action.equals(MessageTypes.asCode)

					|| action.equals(MessageTypes.spCode)

					|| action.equals(MessageTypes.hpCode)) {

				jsonData.put(JsonKeys.registrationIdKey,
						PreferenceManager.getRegistrationId());

				jsonData.put(JsonKeys.platformKey, config.platform);

			}
			if (action.equals(MessageTypes.asCode)) {
				// The stored last response is attached only when it is non-empty.
				if (!config.lastResponse.equals("")) {
					jsonData.put(JsonKeys.lastResponseKey,
							config.lastResponse);
				}

			}

			if (action.equals(MessageTypes.spCode)) {
				jsonData.put("isReconnect", config.isReconnecting);

			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// lastParams refers to the same object as jsonData, including the fields added above.
		lastParams = jsonData;

		lastAction = action;

		JSONObject json = new JSONObject();

		try {

			json.put(MessageTypes.messageTypeKey, action);
			json.put(JsonKeys.dataKey, jsonData);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.log("<<<<<<<<<<< Sending : " + json);

		String plainText = json.toString();

		try {
			// AES needs the key's UTF-8 bytes to be 16, 24 or 32 long and the IV to be 16 bytes;
			// otherwise init throws and the exception is only printed.
			aesKey = config.encryptionKey.getBytes("UTF-8");
			byte[] rawIv = config.encryptionIv;

			byte[] clear = plainText.getBytes("UTF-8");
			IvParameterSpec ivSpec = new IvParameterSpec(rawIv);

			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
			Cipher cipher = Cipher
					.getInstance("AES/CBC/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			lastCipherText = cipher.doFinal(clear);

			encodedPayload = Base64.encodeToString(lastCipherText,
					Base64.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (action.equals("cq")) {
			config.gameServer.emit(MessageTypes.requestKey,
					encodedPayload);
		} else {
			config.gameServer.emit(MessageTypes.requestKey,
					encodedPayload);

		}
	}
}
