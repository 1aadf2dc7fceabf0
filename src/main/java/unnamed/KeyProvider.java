package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Holds the settings' AES key in the Android key store, creating it on first use. Where the key
 * store is not available the key stays null and the settings are stored as plain text.
 */
public final class KeyProvider {
    private static final String ALIAS = "ElvaLinSettingsKey";
    private static KeyProvider instance;
    private SecretKey secretKey;

    private KeyProvider() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            if (store.containsAlias(ALIAS)) {
                secretKey = ((KeyStore.SecretKeyEntry) store.getEntry(ALIAS, null)).getSecretKey();
            } else {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());
                secretKey = generator.generateKey();
            }
        } catch (Exception | LinkageError e) {
            secretKey = null;
        }
    }

    public static synchronized KeyProvider getInstance(Context context) {
        if (instance == null) {
            instance = new KeyProvider();
        }
        return instance;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }
}
