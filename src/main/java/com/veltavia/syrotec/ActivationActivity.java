/*
 * Gates the app behind device activation. Setup on a background worker derives a stable device
 * identity, registers it with the activation server, and then takes one of two paths. If a stored
 * active playlist is still accepted, it goes straight to the main interface; otherwise it shows a
 * fixed-layout form. From the form the user can redeem a 10-digit code or claim an activation
 * bound to the device MAC, and a 15-second poll repeats the claim while the screen is resumed. All
 * network work runs on one single-thread worker, results return through the main-thread handler,
 * and an atomic flag keeps only one submit in flight. A successful activation is verified with the
 * playlist provider, rechecked with the server, stored encrypted, and then the main activity is
 * launched.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivationActivity extends Activity {
  private static final String API = "https://activation.example/a";
  /**
   * Set by open and cleared only in onDestroy, so further open calls return at once while an
   * instance exists.
   */
  private static boolean opening;
  /**
   * Weak so this static field does not keep the launching activity alive; launchMain and
   * onBackPressed read it only in recovery mode.
   */
  private static WeakReference<Activity> sourceActivity = new WeakReference<>(null);
  private final Handler ui = new Handler(Looper.getMainLooper());
  /**
   * One thread serializes setup and every submit, so a submit's register and claim calls never
   * overlap the setup job.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private final AtomicBoolean busy = new AtomicBoolean();
  private ActivationStorage storage;
  private EditText code;
  private Button activate;
  private Button check;
  private TextView macText;
  private TextView status;
  /**
   * Volatile because the worker writes it inside request while onDestroy reads it on the main
   * thread to disconnect an in-flight call.
   */
  private volatile HttpURLConnection connection;
  private String device;
  private String mac;
  private String token;
  private boolean registered;
  /**
   * True when started through open; it blocks the automatic launch during setup and the poll loop.
   */
  private boolean recovery;
  /**
   * Set when activate is pressed while another request holds busy; the worker's finally block
   * replays the redeem once busy is cleared.
   */
  private boolean pendingRedeem;
  private boolean ready;
  private boolean resumed;
  /**
   * Records a launch that was requested while paused, so onResume can complete it.
   */
  private boolean launchPending;
  private String identityKey;
  private ActivationPresentation presentation;
  /**
   * Written by the text watcher on the main thread and read from the worker; any typed text makes
   * automatic polls skip and drop their results.
   */
  private volatile boolean manualInput;
  /**
   * Computed per submit on the main thread and read by decorateMacRequest on the worker.
   */
  private volatile boolean macOnlyRequest;
  /**
   * Reschedules itself only while resumed and ready, so onPause or launchMain breaks the chain;
   * each tick is an automatic claim that leaves the buttons untouched.
   */
  private final Runnable poll = new Runnable() {
    @Override public void run() {
      if (resumed && ready) {
        submit(false, true);
        ui.postDelayed(this, 15_000L);
      }
    }
  };

  /**
   * Walks the ContextWrapper chain down to an Activity, then returns silently if none is found,
   * the package name differs, the activity is finishing, or it is already this screen.
   */
  public static void open(Context context) {
    if (opening) return;
    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    if (!(context instanceof Activity)
        || !"com.rowwad.tv4k".equals(context.getPackageName())
        || ((Activity) context).isFinishing()
        || context instanceof ActivationActivity) {
      return;
    }
    ActivationSession.observeLogin((Activity) context);
    opening = true;
    sourceActivity = new WeakReference<>((Activity) context);
    // The recovery extra makes the new instance show the form even when a stored playlist would
    // otherwise launch the main interface.
    context.startActivity(new Intent(context, ActivationActivity.class)
      .putExtra("activation_recovery", true));
  }

  @Override public void onCreate(Bundle saved) {
    super.onCreate(saved);
    ActivationSession.install(this);
    // Read before setup starts, because both the worker job and onResume consult it.
    recovery = getIntent().getBooleanExtra("activation_recovery", false);
    getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      | View.SYSTEM_UI_FLAG_FULLSCREEN
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
      | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    // A placeholder is shown first because setup does keystore, disk and network work on the
    // worker; showActivationForm later replaces this content.
    showLoadingScreen();

    worker.execute(() -> {
      try {
        SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        PackageInfo info = getPackageManager().getPackageInfo(
          getPackageName(), PackageManager.GET_SIGNATURES);
        // The SHA-256 hex of the first signing certificate is combined with ANDROID_ID and the
        // package name into identityKey; if that fails, the key stays null, which is fatal only
        // when no device id is stored yet.
        String sigHash = StableDevice.hex(MessageDigest.getInstance("SHA-256")
          .digest(info.signatures[0].toByteArray()));
        try {
          identityKey = StableDevice.key(Settings.Secure.getString(
            getContentResolver(), Settings.Secure.ANDROID_ID), getPackageName(), sigHash);
        } catch (Exception e) {
          identityKey = null;
        }
        // With no stored id, the server is asked about the identity: a known device reuses its id,
        // whose derived MAC must match the server's, while an unknown one derives its id locally
        // from the identity key.
        device = prefs.getString("flutter.deviceId", "");
        if (device.isEmpty()) {
          if (identityKey == null) throw new Exception("identity_unavailable");
          JSONObject identity = request(new URL(API + "/activation/identity"),
            new JSONObject().put("identityKey", identityKey));
          if (!identity.optBoolean("ok")) throw new Exception("identity_lookup");
          device = identity.optBoolean("known")
            ? identity.getString("deviceId")
            : StableDevice.initialDevice(identityKey);
          if (identity.optBoolean("known") && (!StableDevice.mac(device).equals(identity.getString("mac")))) {
            throw new Exception("identity_mismatch");
          }
          // commit is synchronous, so a failed write aborts setup instead of leaving an id that
          // was never persisted.
          if (!prefs.edit().putString("flutter.deviceId", device).commit()) {
            throw new Exception("identity");
          }
        }
        mac = StableDevice.mac(device);
        token = loadToken();
        // Starts as needing activation; only the preflight check below can clear it.
        boolean pending = true;
        try {
          SharedPreferences activation = getSharedPreferences("adam_activation", MODE_PRIVATE);
          // Registers only when the stored registered identity differs from the current key, so
          // later launches skip the network; any failure leaves registered false so submit
          // retries, and a key mismatch is just not logged.
          if (identityKey == null || !identityKey.equals(activation.getString("registered_identity", ""))) {
            api("/activation/register", null);
            registered = true;
            if (identityKey != null) activation.edit().putString("registered_identity", identityKey).commit();
          } else registered = true;
        } catch (ApiError e) {
          if (!"device_key_mismatch".equals(e.code)) {
            Log.w("AdamActivation", "identity enrollment deferred");
          }
        } catch (Exception e) {
          Log.w("AdamActivation", "identity enrollment deferred");
        }
        flushLogout();

        storage = new ActivationStorage(this);
        String secureValue = storage.read();
        // A null read from secure storage is treated as an empty playlist list.
        JSONArray playlists = new JSONArray(secureValue == null ? "[]" : secureValue);
        String active = prefs.getString("flutter.active", "");
        ActivationCodeInfo.load(this, active);
        Log.i("AdamActivation", "secure storage loaded; playlists=" + playlists.length() + "; recovery=" + recovery);
        // pending becomes false only when manual entry is not required and preflight returns false
        // for the active id.
        if (!ActivationSession.manualRequired(this) && !ActivationSession.preflight(this, active)) pending = false;
        if (!pending && active.matches("es-[a-f0-9]{32}")) ActivationSession.rememberManaged(this);
        // Launches directly only outside recovery and only when the active id is among the saved
        // playlists; the return skips building the form entirely.
        if (!pending && !recovery && !active.isEmpty()) {
          for (int i = 0; i < playlists.length(); i++) {
            if (active.equals(playlists.getJSONObject(i).optString("id"))) {
              ui.post(this::launchMain);
              return;
            }
          }
        }
        // Effectively final copy so the UI lambda can capture it.
        boolean pendingFinal = pending;
        ui.post(() -> {
          // The activity may have been closed while the worker ran.
          if (isFinishing() || isDestroyed()) return;
          showActivationForm();
          ready = true;
          macText.setText(mac);
          activate.setEnabled(true);
          check.setEnabled(true);
          code.requestFocus();
          // Message priority: manual re-entry after logout first, then an expired or plain pending
          // activation, otherwise the default prompt.
          status.setText(ActivationSession.manualRequired(this)
            ? "تم تسجيل الخروج. أدخل كودك نفسه لإعادة التفعيل على هذا الجهاز فقط."
            : pendingFinal
            ? (ActivationSession.expired(this, active)
              ? "انتهى الاشتراك السابق. أدخل كودًا جديدًا للمتابعة؛ بيانات جهازك محفوظة."
              : "يلزم إدخال كود التفعيل للمتابعة؛ ربط جهازك محفوظ.")
            : "أدخل كودًا من 10 أرقام، أو اضغط عنوان الجهاز للتحقق من التفعيل.");
          // Polling starts here only if already resumed and not in recovery; otherwise onResume
          // starts it once ready is true.
          ui.removeCallbacks(poll);
          if (resumed && !recovery) ui.post(poll);
        });
      } catch (Exception e) {
        Log.e("AdamActivation", "initialization failed: " + e.getClass().getSimpleName());
        ui.post(() -> {
          if (!isFinishing() && !isDestroyed()) {
            showActivationForm();
            status.setText("تعذر قراءة التخزين الآمن. بياناتك محفوظة؛ أعد فتح التطبيق دون حذفها.");
          }
        });
      }
    });
  }

  private void showLoadingScreen() {
    Layout root = new Layout(this);
    root.add(text("جارٍ فتح التطبيق…", 20, false), 336, 426, 1000, 88);
    setContentView(root);
    Log.i("AdamActivation", "initial loading screen shown");
  }

  /**
   * Returns early once status exists, so repeated calls keep the first form. Positions are in a
   * 1672x940 design space that Layout scales to the screen.
   */
  private void showActivationForm() {
    if (status != null) return;
    Layout root = new Layout(this);
    setContentView(root);

    ImageView image = new ImageView(this);
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    try (InputStream stream = getAssets().open("flutter_assets/assets/images/login_design.jpg")) {
      image.setImageDrawable(Drawable.createFromStream(stream, null));
    } catch (Exception ignored) {
      // A solid dark color stands in for the background when the image asset cannot be opened.
      image.setBackgroundColor(0xFF10060A);
    }
    root.add(image, 0, 0, 1672, 940);
    addRowwadHeader(root);
    presentation = new ActivationPresentation(this);
    root.add(presentation.view(), 66, 669, 818, 108);
    presentation.refresh();
    image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

    root.setContentDescription("تسجيل الدخول إلى Rowwad 4K");
    root.add(text("أدخل كود التفعيل أو فعّل جهازك مباشرة من اللوحة", 19, false), 985, 193, 474, 38);

    // Numeric input capped at 10 characters, matching the redeem check in submit.
    code = new EditText(this);
    code.setId(106001);
    code.setSingleLine(true);
    code.setTextColor(Color.WHITE);
    code.setHintTextColor(0xFFA7A7B0);
    code.setHint("كود التفعيل");
    code.setGravity(Gravity.CENTER);
    code.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
    code.setSelectAllOnFocus(true);
    code.setInputType(InputType.TYPE_CLASS_NUMBER);
    code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
    code.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text at all, even a partial code, pauses automatic polling results.
        manualInput = s.length() > 0;
      }
      @Override public void afterTextChanged(Editable s) {}
    });
    code.setPadding(24, 0, 24, 0);
    code.setBackground(states(false));
    root.add(code, 961, 270, 615, 100);

    activate = button("", 106002, true);
    activate.setContentDescription("تفعيل الكود");
    root.add(activate, 961, 517, 615, 90);
    activate.setOnClickListener(v -> submit(true));

    check = button("التحقق من التفعيل بالماك", 106003, false);
    check.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    check.setPadding(16, 10, 16, 0);
    root.add(check, 961, 390, 615, 100);
    check.setOnClickListener(v -> submit(false));

    macText = text("", 25, true);
    macText.setTextDirection(View.TEXT_DIRECTION_LTR);
    macText.setFocusable(false);
    macText.setClickable(false);
    root.add(macText, 985, 436, 566, 43);
    status = text("جارٍ تجهيز الاتصال الآمن…", 16, false);
    root.add(status, 971, 672, 598, 66);
    root.add(text("Rowwad 4K • 1139", 13, false), 967, 758, 605, 30);

    // D-pad up and down cycle code, check, activate and back to code; left and right point to the
    // button itself, so focus cannot leave sideways.
    code.setNextFocusDownId(check.getId());
    code.setNextFocusUpId(activate.getId());
    activate.setNextFocusUpId(check.getId());
    activate.setNextFocusDownId(code.getId());
    check.setNextFocusUpId(code.getId());
    check.setNextFocusDownId(activate.getId());
    activate.setNextFocusLeftId(activate.getId());
    activate.setNextFocusRightId(activate.getId());
    check.setNextFocusLeftId(check.getId());
    check.setNextFocusRightId(check.getId());
    activate.requestFocus();
    // Both buttons stay disabled until setup sets ready and re-enables them.
    activate.setEnabled(false);
    check.setEnabled(false);
    Log.i("AdamActivation", "activation form shown");
  }

  /**
   * The device token is stored as Base64 of a 12-byte GCM IV followed by ciphertext and a 128-bit
   * tag, under an AES key in the Android Keystore. On first use it generates 32 random bytes,
   * hex-encodes them to 64 characters, and encrypts and persists that value. A decryption failure
   * throws and fails setup.
   */
  private String loadToken() throws Exception {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    String alias = "syrotec.activation.v1";
    if (!keyStore.containsAlias(alias)) {
      KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
      gen.init(new KeyGenParameterSpec.Builder(alias,
          KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
          .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
          .build());
      gen.generateKey();
    }
    SecretKey key = (SecretKey) keyStore.getKey(alias, null);
    SharedPreferences prefs = getSharedPreferences("adam_activation", MODE_PRIVATE);
    String encoded = prefs.getString("token", null);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    if (encoded != null) {
      byte[] stored = Base64.decode(encoded, Base64.NO_WRAP);
      cipher.init(Cipher.DECRYPT_MODE, key,
        new GCMParameterSpec(128, stored, 0, 12));
      return new String(cipher.doFinal(stored, 12, stored.length - 12), StandardCharsets.UTF_8);
    }
    byte[] bytes = new byte[32];
    new SecureRandom().nextBytes(bytes);
    StringBuilder value = new StringBuilder();
    // Masking with 0xff avoids sign extension, so byte -1 formats as "ff".
    for (byte b : bytes) value.append(String.format(Locale.US, "%02x", b & 0xff));
    cipher.init(Cipher.ENCRYPT_MODE, key);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    // The keystore chooses the IV on encrypt, so it is prefixed to the ciphertext for decryption
    // to read back.
    output.write(cipher.getIV());
    output.write(cipher.doFinal(value.toString().getBytes(StandardCharsets.UTF_8)));
    if (!prefs.edit().putString("token", Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)).commit()) {
      throw new Exception("storage");
    }
    return value.toString();
  }

  private void submit(boolean redeem) {
    submit(redeem, false);
  }

  /**
   * Automatic calls are dropped while text is typed, and MAC-only polls are dropped when manual
   * entry is required; manual calls pass both checks.
   */
  private void submit(boolean redeem, boolean automatic) {
    if (!ready || !resumed || (automatic && manualInput)) return;
    if (!redeem && ActivationSession.manualRequired(this) && automatic) return;
    // When another request holds busy, only a redeem is queued through pendingRedeem; a check
    // press is simply ignored.
    if (!busy.compareAndSet(false, true)) {
      if (redeem) {
        pendingRedeem = true;
        status.setText("جارٍ تجهيز التحقق من الكود الجديد…");
      }
      return;
    }
    macOnlyRequest = !redeem && ActivationSession.manualRequired(this);
    String value = code.getText().toString().trim();
    // busy must be released before this early return, or every later submit would be blocked.
    if (redeem && !value.matches("[0-9]{10}")) {
      busy.set(false);
      status.setText("اكتب كود التفعيل المكوّن من 10 أرقام.");
      return;
    }
    if (redeem) ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
      .hideSoftInputFromWindow(code.getWindowToken(), 0);
    // Automatic polls leave status and buttons alone so they do not interrupt the user.
    if (!automatic) {
      status.setText(redeem ? "جارٍ التحقق من كود التفعيل…" : "جارٍ التحقق من تفعيل الجهاز…");
      activate.setEnabled(false);
      check.setEnabled(false);
    }
    worker.execute(() -> {
      String message;
      try {
        // Retries a deferred registration; a device key mismatch is tolerated only when redeeming,
        // so a code can still be tried.
        if (!registered) {
          try {
            api("/activation/register", null);
            registered = true;
          } catch (ApiError e) {
            if (!redeem || !"device_key_mismatch".equals(e.code)) throw e;
          }
        }
        flushLogout();
        JSONObject response = api(redeem ? "/activation/redeem" : "/activation/claim", redeem ? value : null);
        // A missing pending flag counts as pending, so only an explicit false proceeds to
        // activation.
        if (response.optBoolean("pending", true)) {
          message = response.optBoolean("expired")
            ? "انتهى الاشتراك السابق. أدخل كودًا جديدًا للمتابعة؛ بيانات جهازك محفوظة."
            : response.optBoolean("requiresCode")
            ? "أدخل كود التفعيل المرتبط بهذا الجهاز للمتابعة."
            : "بانتظار التفعيل من اللوحة، أو أدخل كود التفعيل.";
        } else {
          registered = true;
          JSONObject playlist = response.getJSONObject("playlist");
          ui.post(() -> {
            if (!automatic || !manualInput) {
              status.setText("تم استلام التفعيل. جارٍ التحقق من الاشتراك…");
            }
          });
          // The provider's user info is checked first, then the server is asked again. If the
          // recheck is pending, names another playlist id, or has a different sessionEpoch (for
          // example 3 at first and 4 now), the activation is treated as revoked.
          JSONObject userInfo = verifyProvider(playlist);
          JSONObject recheck = api("/activation/claim", null);
          if (recheck.optBoolean("pending", true)
              || !recheck.getJSONObject("playlist").getString("id").equals(playlist.getString("id"))
              || recheck.getJSONObject("playlist").optLong("sessionEpoch", 0)
                != playlist.optLong("sessionEpoch", 0)) throw new Exception("revoked");
          // A user who started typing during an automatic claim wins; this error's message is then
          // dropped by showResult.
          if (automatic && manualInput) throw new ApiError("manual_pending");
          if (redeem) {
            // Redeem stores the entered code against the playlist id, while a claim loads whatever
            // code is already recorded for it.
            ActivationCodeInfo.save(this, playlist.getString("id"), value);
          } else {
            ActivationCodeInfo.load(this, playlist.getString("id"));
          }
          savePlaylist(playlist, userInfo);
          ActivationSession.accepted(this, playlist.getString("id"), playlist.optLong("sessionEpoch", 0));
          RemoteSync.noteActivation(this, playlist);
          ui.post(() -> {
            if (isFinishing()) return;
            launchMain();
          });
          return;
        }
      } catch (ApiError e) {
        message = errorMessage(e.code);
      } catch (Exception e) {
        message = "تعذر التحقق من الاشتراك أو الاتصال. بياناتك محفوظة؛ حاول مجددًا.";
      } finally {
        // busy is cleared before the replay is posted, so the queued redeem can take the flag.
        busy.set(false);
        ui.post(() -> {
          if (pendingRedeem && resumed && !isFinishing()) {
            pendingRedeem = false;
            submit(true, false);
          }
        });
      }
      // Reached only on failure or a pending result, because the success path returns inside the
      // try.
      showResult(automatic, message);
    });
  }

  private void showResult(boolean automatic, String message) {
    ui.post(() -> {
      // Automatic results are dropped when the user typed or queued a redeem, so a poll cannot
      // overwrite their status.
      if (isFinishing() || (automatic && (manualInput || pendingRedeem))) return;
      status.setText(message);
      if (!automatic) {
        activate.setEnabled(true);
        check.setEnabled(true);
      }
    });
  }

  /**
   * Every call sends device id, MAC, token, platform and a fixed version, plus identityKey and
   * code when present. A response without ok true becomes ApiError with the server's error code,
   * or "connection" when none is given.
   */
  private JSONObject api(String path, String value) throws Exception {
    JSONObject body = new JSONObject().put("deviceId", device).put("mac", mac).put("token", token)
      .put("platform", "android").put("version", "1137");
    if (identityKey != null) body.put("identityKey", identityKey);
    if (value != null) body.put("code", value);
    decorateMacRequest(body, path);
    JSONObject response = request(new URL(API + path), body);
    if (!response.optBoolean("ok")) throw new ApiError(response.optString("error", "connection"));
    return response;
  }

  private void flushLogout() {
    SharedPreferences preferences = getSharedPreferences("adam_activation_session", MODE_PRIVATE);
    // Without the pending flag this does nothing.
    if (!preferences.getBoolean("logout_pending", false)) return;
    try {
      api("/activation/logout", null);
      preferences.edit().remove("logout_pending").commit();
    } catch (Exception ignored) {}
  }

  /**
   * Accepts only http or https hosts with no user info in the URL, strips trailing slashes, and
   * queries player_api.php with URL-encoded credentials. auth 1 with status Expired means expired;
   * any other non-Active result means inactive.
   */
  private JSONObject verifyProvider(JSONObject playlist) throws Exception {
    URL host = new URL(playlist.getString("host"));
    if (!host.getProtocol().equals("https") && !host.getProtocol().equals("http") || host.getUserInfo() != null) {
      throw new Exception("host");
    }
    String url = playlist.getString("host").replaceAll("/+$", "")
      + "/player_api.php?username=" + URLEncoder.encode(playlist.getString("username"), "UTF-8")
      + "&password=" + URLEncoder.encode(playlist.getString("password"), "UTF-8");
    JSONObject response = request(new URL(url), null).getJSONObject("user_info");
    if (response.optInt("auth", 0) == 1 && "Expired".equalsIgnoreCase(response.optString("status"))) {
      throw new ApiError("subscription_expired");
    }
    if (response.optInt("auth", 0) != 1 || !"Active".equalsIgnoreCase(response.optString("status"))) {
      throw new ApiError("subscription_inactive");
    }
    long expiry = response.optLong("exp_date", 0);
    // exp_date is in epoch seconds and compared with the current seconds; 0 or a missing value
    // skips the check.
    if (expiry > 0 && expiry <= System.currentTimeMillis() / 1000L) throw new ApiError("subscription_expired");
    return response;
  }

  /**
   * POSTs JSON when a body is given, otherwise sends a plain GET. Register calls get 2 s connect
   * and 4 s read timeouts so startup is not held long; others get 10 s and 15 s.
   */
  private JSONObject request(URL url, JSONObject body) throws Exception {
    HttpURLConnection current = (HttpURLConnection) url.openConnection();
    connection = current;
    boolean prompt = url.getPath().endsWith("/activation/register");
    current.setConnectTimeout(prompt ? 2_000 : 10_000);
    current.setReadTimeout(prompt ? 4_000 : 15_000);
    // Redirects are not followed; any 3xx status is rejected below.
    current.setInstanceFollowRedirects(false);
    current.setRequestProperty("Accept", "application/json");
    current.setRequestProperty("User-Agent", "R4K/1.0");
    try {
      if (body != null) {
        current.setRequestMethod("POST");
        current.setDoOutput(true);
        current.setRequestProperty("Content-Type", "application/json");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        current.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream output = current.getOutputStream()) { output.write(bytes); }
      }
      int status = current.getResponseCode();
      if (status >= 300 && status < 400) throw new Exception("redirect");
      // Error statuses still carry a JSON body, which is parsed for the server's error code before
      // ApiError is thrown.
      InputStream input = status >= 400 ? current.getErrorStream() : current.getInputStream();
      if (input == null) throw new Exception("response");
      try (input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
          // Checked before each write, so the buffered body never exceeds 262144 bytes.
          if (output.size() + read > 262144) throw new Exception("size");
          output.write(buffer, 0, read);
        }
        JSONObject response = new JSONObject(new String(output.toByteArray(), StandardCharsets.UTF_8));
        if (status >= 400) throw new ApiError(response.optString("error", "connection"));
        return response;
      }
    } finally {
      current.disconnect();
      // Clears the shared field only if no newer request has replaced it.
      if (connection == current) connection = null;
    }
  }

  /**
   * Legacy playlists kept in plain preferences are merged into the secure list by id, then the
   * activated playlist replaces the entry with its id or is appended. For example, secure [A],
   * legacy [A,B] and activation C give [A,B,C]. It then writes encrypted, selects the playlist,
   * and drops the legacy key.
   */
  private void savePlaylist(JSONObject source, JSONObject userInfo) throws Exception {
    SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
    String value = storage.read();
    JSONArray playlists = new JSONArray(value == null ? "[]" : value);
    String id = source.getString("id");
    JSONArray legacy = new JSONArray(prefs.getString("flutter.playlists", "[]"));
    for (int i = 0; i < legacy.length(); i++) {
      JSONObject old = legacy.getJSONObject(i);
      boolean copied = false;
      for (int j = 0; j < playlists.length(); j++) {
        if (old.getString("id").equals(playlists.getJSONObject(j).optString("id"))) {
          copied = true;
          break;
        }
      }
      if (!copied) playlists.put(old);
    }
    JSONObject saved = new JSONObject()
      .put("id", id)
      .put("name", source.getString("name"))
      .put("username", source.getString("username"))
      .put("password", source.getString("password"))
      .put("host", source.getString("host"))
      .put("hostName", source.getString("hostName"))
      .put("expDate", userInfo.optLong("exp_date", 0))
      .put("status", userInfo.getString("status"))
      .put("maxConnections", userInfo.optLong("max_connections", 1))
      .put("lastSync", 0)
      .put("liveCount", 0)
      .put("movieCount", 0)
      .put("seriesCount", 0);
    for (int i = 0; i < playlists.length(); i++) {
      if (id.equals(playlists.getJSONObject(i).optString("id"))) {
        playlists.put(i, saved);
        // Nulling marks that the entry was replaced in place, so it is not appended again.
        saved = null;
        break;
      }
    }
    if (saved != null) playlists.put(saved);
    storage.write(playlists.toString());
    // The active id is switched only after the encrypted write returns, and the plain-text legacy
    // list is removed in the same commit.
    if (!prefs.edit().putString("flutter.active", id).remove("flutter.playlists").commit()) {
      throw new Exception("storage");
    }
    Log.i("AdamActivation", "encrypted playlist saved and selected; playlists=" + playlists.length());
  }

  /**
   * When called while paused it only sets launchPending, and onResume calls it again. Setting
   * ready false stops polls and manual submits during the handoff.
   */
  private void launchMain() {
    if (isFinishing() || isDestroyed()) return;
    if (!resumed) {
      launchPending = true;
      return;
    }
    launchPending = false;
    ready = false;
    ui.removeCallbacks(poll);
    // In recovery the activity that called open is finished, so back navigation does not return to
    // it.
    if (recovery) {
      Activity source = sourceActivity.get();
      sourceActivity.clear();
      if (source != null && !source.isFinishing()) source.finish();
    }
    Log.i("AdamActivation", "launch original interface once");
    Intent launch = new Intent();
    launch.setClassName(getPackageName(), "com.syrotec.app.MainActivity");
    startActivity(launch);
    finish();
  }

  /**
   * Maps server or local error codes to user-facing status text; unknown codes fall through to a
   * generic connection message.
   */
  private static String errorMessage(String code) {
    if ("subscription_expired".equals(code)) return "الاشتراك المرتبط بهذا الكود منتهٍ. أدخل كود اشتراك صالحًا.";
    if ("provider_unavailable".equals(code)) return "تعذر التحقق من سيرفر الاشتراك مؤقتًا. لم يتغير تفعيلك؛ حاول مجددًا.";
    if ("activation_changed".equals(code)) return "تغيّرت حالة التفعيل أثناء التحقق. أعد المحاولة بنفس الكود.";
    if ("already_assigned".equals(code)) {
      return "لديك اشتراك سارٍ بالفعل. لا يمكن استبداله بكود آخر قبل انتهائه.";
    }
    switch (code) {
      case "device_banned": return "الجهاز معطّل. تواصل مع الإدارة.";
      case "invalid_code": return "الكود غير صحيح أو معطّل أو مرتبط بجهاز آخر.";
      case "subscription_inactive": return "الاشتراك غير نشط لدى السيرفر. راجع الإدارة.";
      case "already_assigned": return "يوجد تفعيل لهذا الجهاز. اضغط التحقق من التفعيل.";
      case "rate_limited": return "محاولات كثيرة. انتظر بضع دقائق ثم حاول.";
      case "maintenance": return "التفعيل متوقف مؤقتًا من اللوحة.";
      case "device_key_mismatch":
        return "تغيّر مفتاح تثبيت الجهاز. تواصل مع الإدارة دون حذف البيانات.";
      case "pilot_only": return "هذه النسخة متاحة لجهاز الاختبار المحدد فقط.";
      default: return "تعذر الاتصال بخدمة التفعيل. حاول مجددًا.";
    }
  }

  /**
   * Ignored while a request runs. When manual entry is required, it closes the source activity and
   * the whole task instead of returning to the unactivated app.
   */
  @Override public void onBackPressed() {
    if (busy.get()) {
      status.setText("جارٍ التحقق… انتظر لحظة.");
      return;
    }
    if (ActivationSession.manualRequired(this)) {
      Activity source = sourceActivity.get();
      sourceActivity.clear();
      if (source != null && !source.isFinishing()) source.finish();
      finishAffinity();
      return;
    }
    Activity source = sourceActivity.get();
    // In recovery the back press is also passed to the source activity before this screen
    // finishes.
    if (recovery && source != null && !source.isFinishing()) source.onBackPressed();
    super.onBackPressed();
  }

  @Override protected void onResume() {
    super.onResume();
    resumed = true;
    if (presentation != null) presentation.refresh();
    // A launch deferred while paused completes here, and polling is not restarted.
    if (launchPending) {
      launchMain();
      return;
    }
    // removeCallbacks first prevents two poll chains from running at once.
    if (ready && !recovery) {
      ui.removeCallbacks(poll);
      ui.post(poll);
    }
  }

  @Override protected void onPause() {
    resumed = false;
    ui.removeCallbacks(poll);
    super.onPause();
  }

  @Override protected void onDestroy() {
    // Clearing the guard lets open start a new instance later.
    opening = false;
    if (presentation != null) presentation.close();
    ui.removeCallbacksAndMessages(null);
    HttpURLConnection active = connection;
    if (active != null) active.disconnect();
    // shutdownNow interrupts the worker; the disconnect above unblocks a request waiting on the
    // network.
    worker.shutdownNow();
    if (storage != null) storage.close();
    super.onDestroy();
  }

  private TextView text(String value, float size, boolean bold) {
    TextView view = new TextView(this);
    view.setText(value);
    view.setGravity(Gravity.CENTER);
    view.setTextColor(bold ? Color.WHITE : 0xFFC9C5CD);
    // Sizes are design-space pixels times 1.2; Layout records this value and rescales it to the
    // screen.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 1.2f);
    view.setIncludeFontPadding(false);
    view.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
    return view;
  }

  private Button button(String value, int id, boolean primary) {
    Button button = new Button(this);
    button.setId(id);
    button.setText(value);
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
    button.setAllCaps(false);
    button.setTextColor(Color.WHITE);
    button.setBackground(states(primary));
    button.setStateListAnimator(null);
    button.setPadding(16, 0, 16, 0);
    return button;
  }

  private static GradientDrawable box(int fill, int stroke, int width, float radius) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(fill);
    drawable.setCornerRadius(radius);
    drawable.setStroke(width, stroke);
    return drawable;
  }

  /**
   * The focused state is added first, so it wins when a view is both focused and pressed; the
   * empty state set is the transparent default.
   */
  private static StateListDrawable states(boolean primary) {
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.state_focused },
      box(primary ? 0x12000000 : 0x40CE1736, Color.WHITE, 4, 24));
    drawable.addState(new int[] { android.R.attr.state_pressed },
      box(0x50FF3154, Color.WHITE, 4, 24));
    drawable.addState(new int[0], box(Color.TRANSPARENT, Color.TRANSPARENT, 0, 24));
    return drawable;
  }

  /**
   * Places children at absolute positions in a 1672x940 design canvas, scaling positions and sizes
   * separately per axis.
   */
  private static final class Layout extends FrameLayout {
    Layout(Context context) {
      super(context);
      setBackgroundColor(Color.BLACK);
    }

    void add(View view, int x, int y, int width, int height) {
      // The tag holds x, y, width, height and the base text size captured at add time, so each
      // measure scales the original size instead of an already scaled one.
      view.setTag(new int[] {
        x,
        y,
        width,
        height,
        view instanceof TextView ? Math.round(((TextView) view).getTextSize()) : 0
      });
      addView(view, new LayoutParams(width, height));
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
      int screenWidth = MeasureSpec.getSize(widthSpec);
      int screenHeight = MeasureSpec.getSize(heightSpec);
      setMeasuredDimension(screenWidth, screenHeight);
      float xScale = screenWidth / 1672f;
      float yScale = screenHeight / 940f;
      for (int index = 0; index < getChildCount(); index++) {
        View view = getChildAt(index);
        int[] box = (int[]) view.getTag();
        // Text uses the smaller axis scale so it fits both ways. For example, on 1920x1080 the
        // scales are about 1.148 and 1.149, so a 24 px base becomes about 27.6 px.
        if (view instanceof TextView) {
          ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, box[4] * Math.min(xScale, yScale));
        }
        view.measure(
          MeasureSpec.makeMeasureSpec(Math.round(box[2] * xScale), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(Math.round(box[3] * yScale), MeasureSpec.EXACTLY));
      }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      float xScale = getWidth() / 1672f;
      float yScale = getHeight() / 940f;
      for (int index = 0; index < getChildCount(); index++) {
        View view = getChildAt(index);
        int[] box = (int[]) view.getTag();
        // Positions use the same per-axis scale as the measured sizes, so children keep their
        // design proportions.
        int x = Math.round(box[0] * xScale);
        int y = Math.round(box[1] * yScale);
        view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
      }
    }
  }

  /**
   * The logo is silently omitted when the asset is missing or cannot be decoded.
   */
  private void addRowwadHeader(Layout root) {
    ImageView logo = new ImageView(this);
    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    logo.setFocusable(false);
    logo.setClickable(false);
    logo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    Bitmap image;
    try (InputStream stream = getAssets().open("flutter_assets/logo")) {
      image = BitmapFactory.decodeStream(stream);
    } catch (IOException ignored) {
      return;
    }
    if (image == null) return;
    logo.setImageBitmap(image);
    GradientDrawable card = new GradientDrawable();
    card.setColor(0xFF100B10);
    card.setCornerRadius(16);
    logo.setBackground(card);
    root.add(logo, 92, 43, 642, 154);
  }

  private void decorateMacRequest(JSONObject body, String path) throws JSONException {
    // MAC-only claims are flagged to the server; logout instead lists every playlist id recorded
    // under an "accepted." key, and substring(9) strips that 9-character prefix, turning
    // "accepted.es-…" into "es-…".
    if ("/activation/claim".equals(path) && macOnlyRequest) {
      body.put("manualMacOnly", true);
    } else if ("/activation/logout".equals(path)) {
      JSONArray ids = new JSONArray();
      SharedPreferences preferences = getSharedPreferences("adam_activation_session", MODE_PRIVATE);
      for (String key : preferences.getAll().keySet()) {
        if (key.matches("accepted\\.es-[a-f0-9]{32}")) ids.put(key.substring(9));
      }
      body.put("knownPlaylistIds", ids);
    }
  }

  /**
   * Carries the error code string that errorMessage maps to status text.
   */
  private static final class ApiError extends Exception {
    final String code;

    ApiError(String code) {
      this.code = code;
    }
  }
}
