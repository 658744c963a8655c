/*
 * Runs SDK start-up and holds the values later requests need: the app id, a random session key and
 * that key encrypted with a public key, the SDK key and a custom key. init moves initState and
 * calls doInit, which registers the network receiver, reloads saved events, reads the app id via
 * AppMetaData when none is set, sets up encryption, and then starts a ClientSession or reports the
 * outcome to AdManager. Other controllers use getContext for the application context.
 */
package com.ixmebex.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ixmebex.sdk.AdManager;
import com.ixmebex.sdk.utils.common.AppMetaData;
import com.ixmebex.sdk.utils.common.RandomStringUtil;
import com.ixmebex.sdk.utils.crypt.CryptoUtil;

public class InitController {
    private static InitController instance;
    private String rawKey;
    private String randomKey;
    private String encryptedKey;

    private String appId;

    /**
     * Moves from INIT_NOT to INITIALIZING to INIT_READY and never back, unless no network lets
     * init start a session; then it goes back to INIT_NOT. It is volatile so isInitialized can
     * read it without the lock.
     */
    private volatile int initState = INIT_NOT;

    private Context context;

    private String customKey;

    private static final int INIT_NOT = 1;
    private static final int INITIALIZING = 2;
    private static final int INIT_READY = 3;

    public static synchronized InitController getInstance() {
        if (instance == null) {
            instance = new InitController();
        }
        return instance;
    }

    /**
     * With AdManager.HAS_INIT set, a network present runs ClientSession.initialize; with no
     * network, initState goes back to INIT_NOT so a later init retries, and onInitFailed is
     * called. With HAS_INIT unset, onInitSuccess is called at once.
     */
    private void doInit(Context context) {
        EventReporter.getInstance().registerNetworkReceiver(context);
        EventReporter.getInstance().loadReportEvents();

        // An app id set earlier is kept; only an empty one is read from metadata under
        // "ixmebex_app_id".
        if (TextUtils.isEmpty(appId)) {
            appId = AppMetaData.getMetaDataString(context, context.getPackageName(), "ixmebex_app_id");
        }
        initEncryption(context, publicKey);
        if (AdManager.HAS_INIT) {
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                new ClientSession().initialize(context);
            } else {
                initState = INIT_NOT;
                AdManager.onInitFailed();
            }
        } else {
            AdManager.onInitSuccess();
        }
    }

    /**
     * Gives ClientInitializer a fresh KeyRequestTask each time start-up begins.
     */
    private void initCallbackQueue() {
        ClientInitializer.keyTask = new ClientInitializer.KeyRequestTask<>();
    }

    /**
     * The context is replaced on every call. INIT_READY is set once doInit returns, unless it
     * found no network, so later calls only repeat onInitSuccess.
     */
    public synchronized void init(Context context) {
        this.context = context;
        if (initState == INIT_READY) {
            // 如果已经初始化了，就直接回调成功
            AdManager.onInitSuccess();
        }
        if (initState == INIT_NOT) {
            initState = INITIALIZING;
            // 开始去初始化吧
            initCallbackQueue();
            doInit(context);
            // Checked because doInit may have reset the state: with no network it is INIT_NOT
            // here, stays so, and the next init call runs doInit again.
            if (initState == INITIALIZING)
                initState = INIT_READY;
        }
    }

    /**
     * Also true during INITIALIZING, so callers cannot tell a finished start-up from one in
     * progress.
     */
    public boolean isInitialized() {
        // 是否正在初始化，或者已经初始化完毕
        return initState != INIT_NOT;
    }

    /**
     * Makes a new 16-character random key on each call, encrypts it with the public key and
     * encodes it with CryptoUtil. If that throws, encryptedKey keeps its previous value, null on
     * the first call.
     */
    protected synchronized void initEncryption(Context context, String publicKey) {
        this.rawKey = publicKey;
        this.randomKey = RandomStringUtil.randomString(16, false);
        try {
            this.encryptedKey = CryptoUtil.encode(CryptoUtil.encrypt(publicKey, randomKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRandomKey() {
        return randomKey;
    }

    /** How the session key of a request is secured: with the server's RSA public key. */
    public String getEncryptionScheme() {
        return "rsa";
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns the application context, which lives as long as the app rather than one activity;
     * null before init.
     */
    public Context getContext() {
        return context == null ? null : context.getApplicationContext();
    }

    public synchronized void unregisterNetworkReceiver(Context context) {
        EventReporter.getInstance().unregisterReceiver(context);
    }

    private static String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKVPm46BYIRYNAyFljzKDnKD93/sqjj/n4DWxmaLQjxBHkThdILsS1Ye7lel61reWt8eis4wXfFfkCjXlDe5MV8CAwEAAQ==";

    /**
     * Empty or null keys are ignored; a new key is only used by the next initEncryption.
     */
    public synchronized void setPublicKey(String publicKey) {
        if (!TextUtils.isEmpty(publicKey)) {
            this.publicKey = publicKey;
        }
    }

    private static String sdkKey = "YOUR_SDK_KEY";

    private static String defaultEncryptKey = "YOUR_DEFAULT_ENCRYPT_KEY";

    /**
     * Empty or null keys are ignored; the field is static, so one key serves the whole process.
     */
    public synchronized void setSdkKey(String sdkKey) {
        if (!TextUtils.isEmpty(sdkKey)) {
            InitController.sdkKey = sdkKey;
        }
    }

    public String getSdkKey() {
        return sdkKey;
    }

    synchronized void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public synchronized String getCustomKey() {
        // Falls back to defaultEncryptKey when no custom key is set, so after resetCustomKey or
        // with none ever set, isCustomKeySet returns false.
        return TextUtils.isEmpty(customKey) ? InitController.defaultEncryptKey : customKey;
    }

    synchronized void resetCustomKey() {
        this.customKey = InitController.defaultEncryptKey;
    }

    synchronized boolean isCustomKeySet() {
        // True only when a non-empty key that differs from defaultEncryptKey has been set.
        return !InitController.defaultEncryptKey.equals(getCustomKey());
    }
}
