package app.util;

import metrics.WindowMetricsSource;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dallatia.dallatia.DallatiaWidget;
import com.dallatia.dallatia.MainActivity;
import com.dallatia.dallatia.R;

import config.FlutterConfig;

import display.Api29MetricsProvider;
import display.Api30MetricsProvider;
import display.LegacyMetricsProvider;
import display.LightStatusBarHelper;
import display.WindowMetricsInfo;

import engine.Logger;
import engine.MetadataKeys;
import engine.PluginBinding;

import functions.TagSupplier;

import image.ImageMetadata;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import platform.AndroidVersion;

import reflect.ReflectiveMethods;

import sync.Node;
import sync.Policy;
import sync.Request;

import types.TypeSupplier;
import types.TypeTokenHolder;

import version.SemanticVersion;

public abstract class DallatiaHelper {
    public static Method cachedMethodSecond;
    public static Method cachedMethodFirst;
    public static Method cachedMethodThird;
    public static long lastUpdateTime;

    public static void writeEncryptedJson(Context context, String fileName, String json) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed: the key requires randomized encryption, so the provider picks a fresh IV
        // each call, and it must be read back from the cipher.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());
        Charset charset = Charsets.UTF_8;
        byte[] bytes = json.getBytes(charset);
        byte[] payload = cipher.doFinal(bytes);
        byte[] iv = cipher.getIV();
        // NO_WRAP matches the decode in readEncryptedJson. The IV is stored next to the payload
        // because decryption cannot work without it.
        JSONObject stored = new JSONObject().put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        stored.put("payload", Base64.encodeToString(payload, Base64.NO_WRAP));
        File file = new File(context.getFilesDir(), fileName);
        // The whole file is replaced on each write. On failure the stream is closed, any close
        // error is attached as suppressed, and the original is rethrown.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeStringEncoded(fileOutputStream, stored.toString(), charset);
        } catch (Throwable error) {
            try {
                fileOutputStream.close();
            } catch (Throwable closeError) {
                addSuppressedSafe(error, closeError);
            }
            throw error;
        }
        fileOutputStream.close();
    }

    public static void setLightStatusBar(Window window, boolean lightMode) {
        // API 30 and above use the helper. Older levels edit the decor view's system UI flags
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            LightStatusBarHelper.apply(window, lightMode);
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightMode) {
            // Clears exactly the three flags set in the other branch.
            flags &= ~layoutFlags;
        } else {
            flags |= layoutFlags;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static boolean startsWithBytes(byte[] full, byte[] prefix) {
        // A null or longer prefix gives false, and an empty prefix gives true. A null full array
        // throws once the prefix is non-null.
        if (prefix != null && full.length >= prefix.length) {
            for (int i = 0; i < prefix.length; i++) {
                if (full[i] != prefix[i]) return false;
            }
            return true;
        }
        return false;
    }

    public static final void unwrapAndThrow(Object obj) {
        if (obj instanceof Result.Failure) {
            // The wrapped error is rethrown as is, even if it is checked. Any other object is
            // ignored.
            throw sneakyThrow(((Result.Failure) obj).exception);
        }
    }

    public static String truncateTo127(String str) {
        return str.length() > 127 ? str.substring(0, 127) : str;
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        try {
            String raw = readEncryptedJson(context, "transactions.enc");
            JSONArray arr = new JSONArray(raw);

            Calendar now = Calendar.getInstance();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

            double totalSpent = 0.0, totalFuel = 0.0;
            for (int idx = 0; idx < arr.length(); idx++) {
                JSONObject item = arr.getJSONObject(idx);
                Date dt = null;
                try {
                    String ds = item.optString("date");
                    // The pattern covers exactly 19 characters, so longer timestamps, such as ones
                    // with fractional seconds or a zone suffix, are cut to "yyyy-MM-ddTHH:mm:ss"
                    // first. Entries with a missing or unparseable date are skipped.
                    dt = fmt.parse(StringsKt.take(ds, 19));
                } catch (Throwable t) { }
                if (dt == null) continue;

                Calendar cal2 = Calendar.getInstance(); cal2.setTime(dt);
                // Only entries in the current calendar month and year, in the default time zone,
                // are counted.
                if (cal2.get(Calendar.YEAR) != now.get(Calendar.YEAR) || cal2.get(Calendar.MONTH) != now.get(Calendar.MONTH)) continue;

                // Any kind other than "credit", including a missing kind, counts as spending. Fuel
                // litres are added for every kind.
                if (!Intrinsics.areEqual(item.optString("kind"), "credit"))
                    totalSpent += item.optDouble("amount", 0.0);

                totalFuel += item.optDouble("fuelLitres", 0.0);
            }
            String packageName = context.getPackageName();
            RemoteViews views = new RemoteViews(packageName, R.layout.dallatia_widget);

            // The cast truncates toward zero: 1234.99 shows as "Rs.1234".
            views.setTextViewText(R.id.widget_spent, "Rs." + (int)totalSpent);
            // Uses the default locale, so the decimal separator can be a comma.
            views.setTextViewText(R.id.widget_fuel, String.format("%.1f L", totalFuel));

            Intent launch = new Intent(context, MainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(context, 40, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_root, pi);
            manager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            // Decrypted text that is not a JSON array reaches here and is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public static void updateAllWidgets(Context context) {
        context.getClass();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, DallatiaWidget.class));
        // Each id is refreshed in turn. An exception from one stops the rest.
        for (int id : ids) {
            updateWidget(context, manager, id);
        }
    }

    public static final boolean checkReflectionCall(String message, Function0<Boolean> call) {
        try {
            boolean result = call.invoke().booleanValue();
            // Only a false result is logged. A null result fails unboxing, and that exception is
            // rethrown.
            if (!result) {
                Log.e("ReflectionGuard", message);
            }
            return result;
        } catch (Exception e) {
            // Only a missing class or method turns into false. Every other exception propagates to
            // the caller.
            if (e instanceof ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: " + message);
                return false;
            }
            if (e instanceof NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: " + message);
                return false;
            }
            throw e;
        }
    }

    public static Object toJsonValue(Object value) {
        // Java null maps to JSONObject.NULL so that it survives as an explicit JSON null.
        if (value == null) return JSONObject.NULL;
        if (value instanceof JSONArray || value instanceof JSONObject || value.equals(JSONObject.NULL))
            return value;
        try {
            if (value instanceof Collection) {
                JSONArray arr = new JSONArray();
                for (Object item : (Collection<?>) value) {
                    arr.put(toJsonValue(item));
                }
                return arr;
            } else if (value.getClass().isArray()) {
                JSONArray arr = new JSONArray();
                int len = Array.getLength(value);
                for (int i = 0; i < len; i++) {
                    arr.put(toJsonValue(Array.get(value, i)));
                }
                return arr;
            } else if (value instanceof Map) {
                JSONObject obj = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    // Keys are cast to String. A non-String key throws, which the catch turns into
                    // a null result for this whole map.
                    obj.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                }
                return obj;
            } else if (value instanceof Boolean ||
                    value instanceof Byte ||
                    value instanceof Character ||
                    value instanceof Double ||
                    value instanceof Float ||
                    value instanceof Integer ||
                    value instanceof Long ||
                    value instanceof Short) {
                return value;
            } else if (value instanceof String) {
                return value;
            } else if (value.getClass().getPackage().getName().startsWith("java.")) {
                value = value.toString();
            } else {
                value = null;
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    public static final void writeStringEncoded(FileOutputStream stream, String str, Charset charset) throws IOException {
        charset.getClass();
        // Strings under 16384 chars are encoded in one getBytes call. Only longer ones use the
        // chunked encoder, which replaces malformed or unmappable input.
        if (str.length() < 16384) {
            stream.write(str.getBytes(charset));
            return;
        }
        CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer chars = CharBuffer.allocate(8192);
        // Sizes the output buffer so one full 8192-char input chunk always fits after encoding.
        // For an encoder reporting maxBytesPerChar 3.0, that is 3 * 8192 = 24576 bytes, so encode
        // never stops on overflow.
        ByteBuffer bytes = ByteBuffer.allocate((int) Math.ceil(encoder.maxBytesPerChar()) * 8192);
        int start = 0;
        int carried = 0;
        while (start < str.length()) {
            int count = Math.min(8192 - carried, str.length() - start);
            int end = start + count;
            str.getChars(start, end, chars.array(), carried);
            ((Buffer) chars).limit(carried + count);
            // The endOfInput flag is true only on the last chunk. Until then the encoder may hold
            // back a trailing high surrogate instead of replacing it.
            if (encoder.encode(chars, bytes, end == str.length()).isUnderflow()) {
                stream.write(bytes.array(), 0, bytes.position());
                // Carry a dangling char (e.g. half of a surrogate pair) over to the next chunk.
                if (chars.position() != chars.limit()) {
                    // Moves the one unconsumed char to index 0. Setting carried to 1 makes the next
                    // getChars write after it, so a surrogate pair split across chunks is encoded
                    // whole.
                    chars.put(0, chars.get());
                    carried = 1;
                } else {
                    carried = 0;
                }
                ((Buffer) chars).clear();
                ((Buffer) bytes).clear();
                start = end;
            } else {
                Logger.logError("Check failed.");
                break;
            }
        }
    }

    public static void addSuppressedSafe(Throwable primary, Throwable suppressed) {
        primary.getClass();
        suppressed.getClass();
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so a
        // throwable identical to the primary is skipped.
        if (primary == suppressed) {
            return;
        }
        Integer sdkInt = AndroidVersion.sdkInt;
        // An unknown SDK level is treated as new enough for a direct call. Below KITKAT the
        // reflective method is used, and nothing happens if it was not found.
        if (sdkInt == null || sdkInt.intValue() >= Build.VERSION_CODES.KITKAT) {
            primary.addSuppressed(suppressed);
            return;
        }
        Method method = ReflectiveMethods.addSuppressed;
        if (method != null) {
            try {
                method.invoke(primary, suppressed);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    public static Bitmap rotateBitmapByExif(Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return null;
        }
        // Code 1 is returned unchanged. 2 and 7 flip horizontally, 4 and 5 vertically, each about
        // the centre, and 7 and 5 then turn a quarter clockwise; 3, 6 and 8 turn by 180, 90 and 270.
        if (orientation == 1) {
            return bitmap;
        }
        if (orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5 || orientation == 3 || orientation == 6 || orientation == 8) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            if (orientation == 2) {
                matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2f);
            } else if (orientation == 7) {
                matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2f);
                matrix.postRotate(90.0f, width / 2.0f, height / 2f);
            } else if (orientation == 4) {
                matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2f);
            } else if (orientation != 5) {
                matrix.setRotate(orientation == 3 ? 180.0f : orientation == 6 ? 90.0f : 270.0f, width / 2.0f, height / 2f);
            } else {
                matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2f);
                matrix.postRotate(90.0f, width / 2.0f, height / 2f);
            }
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // The input is recycled whenever a new bitmap is returned, so callers must use only
            // the returned bitmap afterwards.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
        Log.e("ImageUtils", "Unknown EXIF orientation: " + orientation);
        return bitmap;
    }

    public static void updateDisplaySize(Context context, PluginBinding pluginBinding) {
        try {
            Activity activity = unwrapActivity(context);
            // A context with no Activity in its wrapper chain, such as the application context,
            // makes this a no-op.
            if (activity == null) {
                return;
            }
            Rect bounds;
            // These bounds cover the whole display, via maximum window metrics or the real display
            // size, not just the current app window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bounds = activity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds();
            } else {
                Display defaultDisplay = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getRealSize(point);
                bounds = new Rect(0, 0, point.x, point.y);
            }
            int SDK_INT = Build.VERSION.SDK_INT;
            WindowMetricsInfo metrics;
            if (SDK_INT >= Build.VERSION_CODES.R) {
                metrics = WindowMetricsSource.DEFAULT.compute(activity);
            } else {
                metrics = (SDK_INT >= Build.VERSION_CODES.R ? new Api30MetricsProvider() : SDK_INT >= Build.VERSION_CODES.Q ? new Api29MetricsProvider() : new LegacyMetricsProvider()).create();
            }
            metrics.getClass();
            int left = bounds.left;
            int top = bounds.top;
            int right = bounds.right;
            int bottom = bounds.bottom;
            // An inverted rectangle is only logged and never sent to the native side.
            if (left > right) {
                Logger.logBounds("Left must be less than or equal to right, left: ", left, ", right: ", right);
            } else if (top <= bottom) {
                pluginBinding.nativeBridge.updateDisplayMetrics(0, new Rect(left, top, right, bottom).width(), new Rect(left, top, right, bottom).height(), context.getResources().getDisplayMetrics().density);
            } else {
                Logger.logBounds("top must be less than or equal to bottom, top: ", top, ", bottom: ", bottom);
            }
        } catch (Throwable t) {
            // Any failure, including checked ones, is rethrown unchecked.
            throw sneakyThrow(t);
        }
    }

    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
        // The range is half-open. fromIndex == toIndex is an empty range, and toIndex == size is
        // allowed. Bounds are checked first, so (-1, 5, 3) throws IndexOutOfBounds rather than
        // IllegalArgument.
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        } else if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public static long[] toLongArray(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] ints = (int[]) serializable;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        } else if (serializable instanceof long[]) {
            // A long[] is returned as the same array, so writes to the result change the caller's
            // array. An int[] is copied and widened. Any other type gives null.
            return (long[]) serializable;
        } else {
            return null;
        }
    }

    public static boolean returnsType(Method method, TypeSupplier typeSupplier) {
        Class type = typeSupplier.getType();
        type.getClass();
        // The match is exact with no boxing: a method returning int does not match Integer.class.
        return method.getReturnType().equals(type);
    }

    public static Activity unwrapActivity(Context ctx) {
        if (ctx == null) return null;
        if (ctx instanceof Activity) return (Activity) ctx;
        // Follows base contexts until it reaches an Activity or a context that is not a wrapper.
        if (ctx instanceof ContextWrapper) return unwrapActivity(((ContextWrapper) ctx).getBaseContext());
        return null;
    }

    public static final Class toBoxedClass(TypeSupplier typeSupplier) {
        typeSupplier.getClass();
        // The supplier must be a TypeTokenHolder, or the cast throws ClassCastException.
        Class type = ((TypeTokenHolder) typeSupplier).getType();
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "boolean":
                return Boolean.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "double":
                return Double.class;
            case "float":
                return Float.class;
            case "int":
                return Integer.class;
            case "long":
                return Long.class;
            case "short":
                return Short.class;
            // void maps to Void so that callers always receive a reference type.
            case "void":
                return Void.class;
            default:
                return type;
        }
    }

    public static void handleInvocationException(String method, Exception ex) {
        if (ex instanceof InvocationTargetException) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                // Only InvocationTargetException is rethrown, unwrapped. A checked cause or an
                // Error is wrapped in RuntimeException. Any other exception is just logged at
                // verbose level, and the caller carries on.
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        } else {
            Log.v("Trace", "Unable to call " + method + " via reflection", ex);
        }
    }

    public static boolean isContentSizingEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        Bundle bundle = null;
        PackageManager manager = applicationContext.getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(
                applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            bundle = info.metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("ContentSizingFlag", "Could not get metadata", ex);
        }
        if (bundle != null) {
            // Defaults to false when the manifest has no metadata or no such key.
            return bundle.getBoolean("io.flutter.embedding.android.EnableContentSizing", false);
        } else {
            return false;
        }
    }

    public static SecretKey getOrCreateSecretKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with null parameters, before entries can be queried.
        store.load(null);
        // Both reading and writing use this one alias. If the entry is lost and a new key is
        // generated, files written under the old key no longer decrypt and read as "[]".
        KeyStore.Entry stored = store.getEntry("dallatia_transactions_key", null);
        KeyStore.SecretKeyEntry skEntry = stored instanceof KeyStore.SecretKeyEntry ? (KeyStore.SecretKeyEntry) stored : null;
        if (skEntry != null) {
            return skEntry.getSecretKey();
        }
        KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        gen.init(new KeyGenParameterSpec.Builder("dallatia_transactions_key",
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build());
        return gen.generateKey();
    }

    public static FlutterConfig loadFlutterConfig(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        Bundle meta = info.metaData;
        String appBundleKey = MetadataKeys.APP_BUNDLE.key;
        String appBundleFallbackKey = MetadataKeys.APP_BUNDLE_FALLBACK.key;
        // The primary key wins, and the fallback key is read only when the primary is absent.
        String appBundle = meta == null ? null
            : (meta.getString(appBundleKey, null) != null ? meta.getString(appBundleKey, null)
                : meta.getString(appBundleFallbackKey));
        String appPathKey = MetadataKeys.APP_PATH.key;
        if (meta != null) {
            meta.getString(appPathKey, null);
        }

        String snapshotKey = MetadataKeys.SNAPSHOT.key;
        if (meta != null) {
            meta.getString(snapshotKey, null);
        }

        String libraryKey = MetadataKeys.LIBRARY.key;
        String libraryFallbackKey = MetadataKeys.LIBRARY_FALLBACK.key;
        String library = meta == null ? null
            : (meta.getString(libraryKey, null) != null ? meta.getString(libraryKey, null)
                : meta.getString(libraryFallbackKey));

        String networkPolicyOverride = null;
        if (meta != null) {
            int networkPolicyResId = meta.getInt("io.flutter.network-policy", 0);
            // A resource id of 0 means no policy is declared. In that case the override stays
            // null, as it also does when parsing fails.
            if (networkPolicyResId > 0) {
                JSONArray list = new JSONArray();
                XmlResourceParser parser = context.getResources().getXml(networkPolicyResId);
                try {
                    parser.next();
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String tagName = parser.getName();
                            if (tagName.equals("domain-config")) {
                                // Top-level domain-config elements start with cleartext traffic
                                // disallowed.
                                parseDomainConfig(parser, list, false);
                            }
                        }
                    }
                    networkPolicyOverride = list.toString();
                } catch (XmlPullParserException | IOException ex) {
                    // An unreadable policy file leaves the policy unset.
                } finally {
                    parser.close();
                }
            }
        }

        String nativeDir = info.nativeLibraryDir;
        boolean automaticPlugins = info.metaData != null
            ? info.metaData.getBoolean("io.flutter.automatically-register-plugins", true) : true;
        return new FlutterConfig(appBundle, library, networkPolicyOverride, nativeDir, automaticPlugins);
    }

    public static String readEncryptedJson(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // A missing file and any failure while reading, decoding or decrypting all give "[]", so
        // callers always see an empty JSON array rather than an error.
        if (!file.exists()) {
            return "[]";
        }
        try {
            JSONObject obj = new JSONObject(readFileText(file));
            byte[] iv = Base64.decode(obj.getString("iv"), Base64.NO_WRAP);
            byte[] payload = Base64.decode(obj.getString("payload"), Base64.NO_WRAP);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag length must match what the encrypt side produced, or doFinal fails
            // and this returns "[]".
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), new GCMParameterSpec(128, iv));
            byte[] decrypted = cipher.doFinal(payload);
            return new String(decrypted, Charsets.UTF_8);
        } catch (Exception ex) {
            return "[]";
        }
    }

    public static boolean isTransactionMessage(String msg) {
        // Locale.ROOT keeps the lower-casing the same on every device.
        String text = msg.toLowerCase(Locale.ROOT);
        // Outgoing payments need an amount phrase, a recipient ("to "), and a date, reference or
        // UPI marker. "\non" catches "on" at the start of a new line.
        boolean isNonReceivedPayment =
            (StringsKt.contains(text, "sent rs", false) || StringsKt.contains(text, "debited by rs", false) || StringsKt.contains(text, "paid rs", false))
            && StringsKt.contains(text, "to ", false)
            && (StringsKt.contains(text, " on ", false) || StringsKt.contains(text, "\non", false) || StringsKt.contains(text, " ref", false) || StringsKt.contains(text, "reference", false) || StringsKt.contains(text, "upi", false));
        boolean isDallatiaCredit = StringsKt.contains(text, "credited by rs", false) && StringsKt.contains(text, "transfer from", false);
        // "rs" may appear anywhere, even inside another word.
        boolean isFueling = StringsKt.contains(text, "fuelling", false) && StringsKt.contains(text, "worth", false) && StringsKt.contains(text, "rs", false);
        return isFueling || isNonReceivedPayment || isDallatiaCredit;
    }

    public static SemanticVersion parseSemanticVersion(String str) {
        if (str == null) {
            return null;
        }
        int i = 0;
        while (true) {
            if (i >= str.length()) {
                break;
            } else if (!Character.isWhitespace(str.charAt(i)) && !Character.isSpaceChar(str.charAt(i))) {
                break;
            } else {
                i++;
            }
        }
        // Blank input
        if (i >= str.length()) {
            return null;
        }
        // matches() covers the whole string, so leading or trailing spaces, or a missing minor or
        // patch part, give null. For example, "1.2.3-beta" gives (1, 2, 3, "beta"), while "1.2"
        // gives null.
        Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(str);
        if (matcher.matches()) {
            String major = matcher.group(1);
            if (major == null) {
                return null;
            }
            // A component beyond int range throws NumberFormatException to the caller.
            int majorInt = Integer.parseInt(major);
            String minor = matcher.group(2);
            if (minor == null) {
                return null;
            }
            int minorInt = Integer.parseInt(minor);
            String patch = matcher.group(3);
            if (patch == null) {
                return null;
            }
            int patchInt = Integer.parseInt(patch);
            String preRelease = "";
            if (matcher.group(4) != null) {
                preRelease = matcher.group(4);
            }
            return new SemanticVersion(majorInt, minorInt, patchInt, Objects.requireNonNull(preRelease));
        }
        return null;
    }

    public static void parseDomainConfig(XmlResourceParser xmlPullParser, JSONArray list, boolean parentCleartextPermitted) throws IOException, XmlPullParserException {
        // A nested domain-config inherits its parent's cleartext setting as the default. Each
        // domain adds the triple [name, includeSubdomains, cleartextPermitted].
        boolean cleartextPermitted = xmlPullParser.getAttributeBooleanValue(null, "cleartextTrafficPermitted", parentCleartextPermitted);
        while (true) {
            int next = xmlPullParser.next();
            if (next == XmlPullParser.START_TAG) {
                if (xmlPullParser.getName().equals("domain")) {
                    boolean includeSubdomains = xmlPullParser.getAttributeBooleanValue(null, "includeSubdomains", false);
                    xmlPullParser.next();
                    if (xmlPullParser.getEventType() != XmlPullParser.TEXT) {
                        // On an unexpected structure this logs and stops. Entries added before
                        // that point are kept.
                        Logger.logError("Expected text");
                        return;
                    }
                    String domain = xmlPullParser.getText().trim();
                    JSONArray entry = new JSONArray();
                    entry.put(domain);
                    entry.put(includeSubdomains);
                    entry.put(cleartextPermitted);
                    list.put(entry);
                    xmlPullParser.next();
                    if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
                        Logger.logError("Expected end of domain tag");
                        return;
                    }
                } else if (xmlPullParser.getName().equals("domain-config")) {
                    parseDomainConfig(xmlPullParser, list, cleartextPermitted);
                } else {
                    // Skip an unknown element up to its end tag.
                    String name = xmlPullParser.getName();
                    int eventType = xmlPullParser.getEventType();
                    while (true) {
                        if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName() == name) {
                            break;
                        }
                        eventType = xmlPullParser.next();
                    }
                }
            } else if (next == XmlPullParser.END_TAG) {
                // Returns on the end tag of the element this call started in. Nested configs
                // return on their own end tag.
                return;
            }
        }
    }

    public static String truncateSummary(final String s) {
        final Pattern whitespace = Pattern.compile("\\s+");
        // Whitespace runs collapse to one space before trimming. Longer results are cut to 117
        // chars plus "...", so at most 120 chars come back.
        final String collapsed = StringsKt.trim(whitespace.matcher(s).replaceAll(" ")).toString();
        if (collapsed.length() <= 120) {
            return collapsed;
        }
        return StringsKt.take(collapsed, 117) + "...";
    }

    public static void readImageMetadata(ImageMetadata imageMetadata, MediaExtractor mediaExtractor) {
        try {
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString("mime");
                // Only the first track with an image MIME type is used. A missing rotation key
                // counts as 0.
                if (mime != null && mime.startsWith("image/")) {
                    final int rotation = trackFormat.containsKey("rotation-degrees") ? trackFormat.getInteger("rotation-degrees") : 0;
                    int width = imageMetadata.sourceHeight;
                    int height = imageMetadata.sourceWidth;
                    // Only a 90 or 270 degree rotation keeps the dimensions swapped.
                    if (rotation != 90 && rotation != 270) {
                        final int swap = height;
                        height = width;
                        width = swap;
                    }
                    imageMetadata.width = width;
                    imageMetadata.height = height;
                    imageMetadata.rotation = rotation;
                    break;
                }
            }
        } catch (Exception ex) {
            // Any extractor failure is only logged, which leaves the metadata unchanged.
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", ex);
        }
    }

    public static String readFileText(File file) throws IOException {
        String content;
        InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
        try {
            final StringWriter stringWriter = new StringWriter();
            char[] buffer = new char[8192];
            int numRead = inputReader.read(buffer);
            // Reads the whole file into memory. The reader is closed on both the success and
            // failure paths.
            while (numRead >= 0) {
                stringWriter.write(buffer, 0, numRead);
                numRead = inputReader.read(buffer);
            }
            content = stringWriter.toString();
        } catch (Throwable t) {
            try {
                inputReader.close();
            } catch (Throwable ex) {
                addSuppressedSafe(t, ex);
            }
            throw t;
        }
        inputReader.close();
        return content;
    }

    public static void registerGeneratedPlugins(final PluginBinding pluginBinding) {
        try {
            GeneratedPluginRegistrant.class.getDeclaredMethod("registerWith", new Class[] { PluginBinding.class }).invoke(null, pluginBinding);
        } catch (Exception ex) {
            Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine (" + pluginBinding + ") but could not find or invoke the GeneratedPluginRegistrant.");
            Log.e("GeneratedPluginsRegister", "Received exception while registering", ex);
        }
    }

    /**
     * Does nothing by default. Subclasses override it to react to flag changes.
     */
    public void onFlagChanged(boolean flag) {
    }

    public abstract DallatiaHelper copyWithName(String str, TagSupplier tagSupplier);

    public abstract void setFlag(boolean z);

    public abstract boolean canLink(Request request, Policy policy);

    public abstract boolean canLinkWith(Request request, Object obj, Object obj2);

    public abstract boolean canLinkTo(Request request, Node node, Node node2);

    public abstract Object getValue();

    public abstract void moveTo(Node node, Node node2);

    public abstract void lockFor(Node node, Thread thread);

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
