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

import layout.LayoutState;
import layout.MetricsCalculator;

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

    public static void writeEncryptedJson(Context context, String str, String str2) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        JSONObject put;
        Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed: the key requires randomized encryption, so the provider picks a fresh IV
        // each call, and it must be read back from the cipher.
        instance.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey());
        Charset charset = Charsets.UTF_8;
        byte[] bytes = str2.getBytes(charset);
        bytes.getClass();
        byte[] doFinal = instance.doFinal(bytes);
        byte[] iv = instance.getIV();
        iv.getClass();
        // NO_WRAP matches the decode in readEncryptedJson. The IV is stored next to the payload
        // because decryption cannot work without it.
        JSONObject put2 = new JSONObject().put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        put2.getClass();
        put2.getClass();
        put = put2.put("payload", Base64.encodeToString(doFinal, Base64.NO_WRAP));
        put.getClass();
        File file = new File(context.getFilesDir(), str);
        String jSONObject = put.toString();
        jSONObject.getClass();
        charset.getClass();
        // The whole file is replaced on each write. On failure the stream is closed, any close
        // error is attached as suppressed, and the original is rethrown.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeStringEncoded(fileOutputStream, jSONObject, charset);
        } catch (Throwable th) {
            try {
                fileOutputStream.close();
            } catch (Throwable th2) {
                addSuppressedSafe(th, th2);
            }
            throw th;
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
        int m0 = decorView.getSystemUiVisibility();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightMode) {
            // Clears exactly the three flags set in the other branch.
            m0 &= ~layoutFlags;
        } else {
            m0 |= layoutFlags;
        }
        decorView.setSystemUiVisibility(m0);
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

    public static void updateWidget(Context context, AppWidgetManager manager, int i) {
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
                    ds.getClass();
                    // The pattern covers exactly 19 characters, so longer timestamps, such as ones
                    // with fractional seconds or a zone suffix, are cut to "yyyy-MM-ddTHH:mm:ss"
                    // first. Entries with a missing or unparseable date are skipped.
                    Date parsed = fmt.parse(StringsKt.take(ds, 19));
                    dt = parsed;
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
            RemoteViews no = new RemoteViews(packageName, R.layout.dallatia_widget);
            RemoteViews views = no;

            // The cast truncates toward zero: 1234.99 shows as "Rs.1234".
            views.setTextViewText(R.id.widget_spent, "Rs." + (int)totalSpent);
            // Uses the default locale, so the decimal separator can be a comma.
            views.setTextViewText(R.id.widget_fuel, String.format("%.1f L", totalFuel));

            Intent launch = new Intent(context, MainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(context, 40, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_root, pi);
            manager.updateAppWidget(i, views);
        } catch (JSONException e) {
            // Decrypted text that is not a JSON array reaches here and is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    public static void updateAllWidgets(Context context) {
        context.getClass();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, (Class<?>) DallatiaWidget.class));
        ids.getClass();
        // Each id is refreshed in turn. An exception from one stops the rest.
        for (int id_ : ids) {
            updateWidget(context, manager, id_);
        }
    }

    public static final boolean checkReflectionCall(String str, Function0<Boolean> call) {
        try {
            boolean result = call.invoke().booleanValue();
            // Only a false result is logged. A null result fails unboxing, and that exception is
            // rethrown.
            if (!result) {
                Log.e("ReflectionGuard", str);
            }
            return result;
        } catch (Exception e) {
            // Only a missing class or method turns into false. Every other exception propagates to
            // the caller.
            if (e instanceof ClassNotFoundException) {
                Log.e("ReflectionGuard", "ClassNotFound: " + str);
                return false;
            }
            if (e instanceof NoSuchMethodException) {
                Log.e("ReflectionGuard", "NoSuchMethod: " + str);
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

    public static final void writeStringEncoded(FileOutputStream this_writeStringEncoded, String str, Charset charset) throws IOException {
        charset.getClass();
        // Strings under 16384 chars are encoded in one getBytes call. Only longer ones use the
        // chunked encoder, which replaces malformed or unmappable input.
        if (str.length() < 16384) {
            byte[] bytes = str.getBytes(charset);
            bytes.getClass();
            this_writeStringEncoded.write(bytes);
            return;
        }
        CharsetEncoder onUnmappableCharacter = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer allocate = CharBuffer.allocate(8192);
        onUnmappableCharacter.getClass();
        // Sizes the output buffer so one full 8192-char input chunk always fits after encoding.
        // For an encoder reporting maxBytesPerChar 3.0, that is 3 * 8192 = 24576 bytes, so encode
        // never stops on overflow.
        ByteBuffer allocate2 = ByteBuffer.allocate(((int) ((float) Math.ceil(onUnmappableCharacter.maxBytesPerChar()))) * 8192);
        allocate2.getClass();
        int i = 0;
        int i2 = 0;
        while (i < str.length()) {
            int min = Math.min(8192 - i2, str.length() - i);
            int i4 = i + min;
            allocate.array().getClass();
            str.getChars(i, i4, allocate.array(), i2);
            ((Buffer) allocate).limit(i2 + min);
            // The endOfInput flag is true only on the last chunk. Until then the encoder may hold
            // back a trailing high surrogate instead of replacing it.
            if (onUnmappableCharacter.encode(allocate, allocate2, i4 == str.length()).isUnderflow()) {
                this_writeStringEncoded.write(allocate2.array(), 0, allocate2.position());
                // Carry a dangling char (e.g. half of a surrogate pair) over to the next chunk.
                if (allocate.position() != allocate.limit()) {
                    // Moves the one unconsumed char to index 0. Setting i2 to 1 makes the next
                    // getChars write after it, so a surrogate pair split across chunks is encoded
                    // whole.
                    allocate.put(0, allocate.get());
                    i2 = 1;
                } else {
                    i2 = 0;
                }
                ((Buffer) allocate).clear();
                ((Buffer) allocate2).clear();
                i = i4;
            } else {
                Logger.logError("Check failed.");
                break;
            }
        }
    }

    public static void addSuppressedSafe(Throwable th, Throwable th2) {
        th.getClass();
        th2.getClass();
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so a
        // throwable identical to the primary is skipped.
        if (th == th2) {
            return;
        }
        Integer num = AndroidVersion.sdkInt;
        // An unknown SDK level is treated as new enough for a direct call. Below KITKAT the
        // reflective method is used, and nothing happens if it was not found.
        if (num == null || num.intValue() >= Build.VERSION_CODES.KITKAT) {
            th.addSuppressed(th2);
            return;
        }
        Method method = ReflectiveMethods.addSuppressed;
        if (method != null) {
            try {
                method.invoke(th, th2);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    public static Bitmap rotateBitmapByExif(Bitmap bitmap, int i) {
        if (bitmap == null) {
            return null;
        }
        // Code 1 is returned unchanged. 2 and 7 flip horizontally, 4 and 5 vertically, each about
        // the centre, and 7 and 5 then turn a quarter clockwise; 3, 6 and 8 turn by 180, 90 and 270.
        if (i == 1) {
            return bitmap;
        }
        if (i == 2 || i == 7 || i == 4 || i == 5 || i == 3 || i == 6 || i == 8) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            if (i == 2) {
                matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2f);
            } else if (i == 7) {
                matrix.setScale(-1.0f, 1.0f, width / 2.0f, height / 2f);
                matrix.postRotate(90.0f, width / 2.0f, height / 2f);
            } else if (i == 4) {
                matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2f);
            } else if (i != 5) {
                matrix.setRotate(i == 3 ? 180.0f : i == 6 ? 90.0f : 270.0f, width / 2.0f, height / 2f);
            } else {
                matrix.setScale(1.0f, -1.0f, width / 2.0f, height / 2f);
                matrix.postRotate(90.0f, width / 2.0f, height / 2f);
            }
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // The input is recycled whenever a new bitmap is returned, so callers must use only
            // the returned bitmap afterwards.
            if (createBitmap != bitmap) {
                bitmap.recycle();
            }
            return createBitmap;
        }
        Log.e("ImageUtils", "Unknown EXIF orientation: " + i);
        return bitmap;
    }

    public static void updateDisplaySize(Context context, PluginBinding pluginBinding) {
        try {
            Activity unwrapActivity = unwrapActivity(context);
            // A context with no Activity in its wrapper chain, such as the application context,
            // makes this a no-op.
            if (unwrapActivity == null) {
                return;
            }
            Objects.requireNonNull(MetricsCalculator.DEFAULT);
            int lastExpandedState = LayoutState.state;
            Rect bounds;
            // These bounds cover the whole display, via maximum window metrics or the real display
            // size, not just the current app window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Object systemService = unwrapActivity.getSystemService(WindowManager.class);
                systemService.getClass();
                bounds = ((WindowManager) systemService).getMaximumWindowMetrics().getBounds();
                bounds.getClass();
            } else {
                Object systemService2 = unwrapActivity.getSystemService("window");
                systemService2.getClass();
                Display defaultDisplay = ((WindowManager) systemService2).getDefaultDisplay();
                defaultDisplay.getClass();
                Point point = new Point();
                defaultDisplay.getRealSize(point);
                bounds = new Rect(0, 0, point.x, point.y);
            }
            int SDK_INT = Build.VERSION.SDK_INT;
            WindowMetricsInfo metrics;
            if (SDK_INT >= Build.VERSION_CODES.R) {
                if (SDK_INT >= Build.VERSION_CODES.R) {
                    metrics = WindowMetricsSource.DEFAULT.compute(unwrapActivity);
                } else {
                    throw new Exception("Incompatible SDK version");
                }
            } else {
                metrics = (SDK_INT >= Build.VERSION_CODES.R ? new Api30MetricsProvider() : SDK_INT >= Build.VERSION_CODES.Q ? new Api29MetricsProvider() : new LegacyMetricsProvider()).create();
                metrics.getClass();
            }
            metrics.getClass();
            int i = bounds.left;
            int i2 = bounds.top;
            int i3 = bounds.right;
            int i4 = bounds.bottom;
            // An inverted rectangle is only logged and never sent to the native side.
            if (i > i3) {
                Logger.logBounds("Left must be less than or equal to right, left: ", i, ", right: ", i3);
            } else if (i2 <= i4) {
                pluginBinding.nativeBridge.updateDisplayMetrics(0, new Rect(i, i2, i3, i4).width(), new Rect(i, i2, i3, i4).height(), context.getResources().getDisplayMetrics().density);
            } else {
                Logger.logBounds("top must be less than or equal to bottom, top: ", i2, ", bottom: ", i4);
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
            int[] iArr = (int[]) serializable;
            long[] jArr = new long[iArr.length];
            for (int i = 0; i < iArr.length; i++) {
                jArr[i] = (long) iArr[i];
            }
            return jArr;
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
            SecretKey sk = skEntry.getSecretKey();
            sk.getClass();
            return sk;
        }
        KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        gen.init(new KeyGenParameterSpec.Builder("dallatia_transactions_key",
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setRandomizedEncryptionRequired(true)
            .build());
        SecretKey key = gen.generateKey();
        key.getClass();
        return key;
    }

    public static FlutterConfig loadFlutterConfig(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        Bundle meta = info.metaData;
        String appCodec = MetadataKeys.APP_BUNDLE.key;
        String dartEntryKnown = MetadataKeys.APP_BUNDLE_FALLBACK.key;
        // The primary key wins, and the fallback key is read only when the primary is absent.
        String appBundle = meta == null ? null
            : (meta.getString(appCodec, null) != null ? meta.getString(appCodec, null)
                : meta.getString(dartEntryKnown));
        Bundle meta2 = info.metaData;
        String appPath = MetadataKeys.APP_PATH.key;
        if (meta2 != null) {
            meta2.getString(appPath, null);
        }

        Bundle meta3 = info.metaData;
        String flutterKnown = MetadataKeys.SNAPSHOT.key;
        if (meta3 != null) {
            meta3.getString(flutterKnown, null);
        }

        Bundle meta4 = info.metaData;
        String libraryKnown = MetadataKeys.LIBRARY.key;
        String libraryKnown2 = MetadataKeys.LIBRARY_FALLBACK.key;
        String scenarios = meta4 == null ? null
            : (meta4.getString(libraryKnown, null) != null ? meta4.getString(libraryKnown, null)
                : meta4.getString(libraryKnown2));

        String networkPolicyOverride = null;
        Bundle meta5 = info.metaData;
        if (meta5 != null) {
            int networkPolicyResId = meta5.getInt("io.flutter.network-policy", 0);
            // A resource id of 0 means no policy is declared. In that case the override stays
            // null, as it also does when parsing fails.
            if (networkPolicyResId > 0) {
                JSONArray list = new JSONArray();
                XmlResourceParser parser = context.getResources().getXml(networkPolicyResId);
                try {
                    parser.next();
                    for (int idx = parser.getEventType(); idx != XmlPullParser.END_DOCUMENT; idx = parser.next()) {
                        if (idx == XmlPullParser.START_TAG) {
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
        return new FlutterConfig(appBundle, scenarios, networkPolicyOverride, nativeDir, automaticPlugins);
    }

    public static String readEncryptedJson(Context context, String str) {
        File file = new File(context.getFilesDir(), str);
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
            decrypted.getClass();
            return new String(decrypted, Charsets.UTF_8);
        } catch (Exception ex) {
            return "[]";
        }
    }

    public static boolean isTransactionMessage(String msg) {
        // Locale.ROOT keeps the lower-casing the same on every device.
        String str = msg.toLowerCase(Locale.ROOT);
        str.getClass();
        // Outgoing payments need an amount phrase, a recipient ("to "), and a date, reference or
        // UPI marker. "\non" catches "on" at the start of a new line.
        boolean isNonReceivedPayment =
            (StringsKt.contains(str, "sent rs", false) || StringsKt.contains(str, "debited by rs", false) || StringsKt.contains(str, "paid rs", false))
            && StringsKt.contains(str, "to ", false)
            && (StringsKt.contains(str, " on ", false) || StringsKt.contains(str, "\non", false) || StringsKt.contains(str, " ref", false) || StringsKt.contains(str, "reference", false) || StringsKt.contains(str, "upi", false));
        boolean isDallatiaCredit = StringsKt.contains(str, "credited by rs", false) && StringsKt.contains(str, "transfer from", false);
        // "rs" may appear anywhere, even inside another word.
        boolean isFueling = StringsKt.contains(str, "fuelling", false) && StringsKt.contains(str, "worth", false) && StringsKt.contains(str, "rs", false);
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
            return new SemanticVersion(majorInt, minorInt, patchInt, (String) Objects.requireNonNull(preRelease));
        }
        return null;
    }

    public static void parseDomainConfig(XmlResourceParser xmlPullParser, JSONArray jSONArray, boolean z) throws IOException, XmlPullParserException {
        // A nested domain-config inherits its parent's cleartext setting as the default. Each
        // domain adds the triple [name, includeSubdomains, cleartextPermitted].
        boolean attributeBooleanValue = xmlPullParser.getAttributeBooleanValue(null, "cleartextTrafficPermitted", z);
        while (true) {
            int next = xmlPullParser.next();
            if (next == XmlPullParser.START_TAG) {
                if (xmlPullParser.getName().equals("domain")) {
                    boolean attributeBooleanValue2 = xmlPullParser.getAttributeBooleanValue(null, "includeSubdomains", false);
                    xmlPullParser.next();
                    if (xmlPullParser.getEventType() != XmlPullParser.TEXT) {
                        // On an unexpected structure this logs and stops. Entries added before
                        // that point are kept.
                        Logger.logError("Expected text");
                        return;
                    }
                    String trim = xmlPullParser.getText().trim();
                    JSONArray jSONArray2 = new JSONArray();
                    jSONArray2.put(trim);
                    jSONArray2.put(attributeBooleanValue2);
                    jSONArray2.put(attributeBooleanValue);
                    jSONArray.put(jSONArray2);
                    xmlPullParser.next();
                    if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) {
                        Logger.logError("Expected end of domain tag");
                        return;
                    }
                } else if (xmlPullParser.getName().equals("domain-config")) {
                    parseDomainConfig(xmlPullParser, jSONArray, attributeBooleanValue);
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
        final Pattern compile = Pattern.compile("\\s+");
        Objects.requireNonNull(compile);
        // Whitespace runs collapse to one space before trimming. Longer results are cut to 117
        // chars plus "...", so at most 120 chars come back.
        final String trim = StringsKt.trim(compile.matcher(s).replaceAll(" ")).toString();
        if (trim.length() <= 120) {
            return trim;
        }
        return StringsKt.take(trim, 117) + "...";
    }

    public static void readImageMetadata(ImageMetadata imageMetadata, MediaExtractor mediaExtractor) {
        try {
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String string = trackFormat.getString("mime");
                // Only the first track with an image MIME type is used. A missing rotation key
                // counts as 0.
                if (string != null && string.startsWith("image/")) {
                    final int n = trackFormat.containsKey("rotation-degrees") ? trackFormat.getInteger("rotation-degrees") : 0;
                    int width = imageMetadata.sourceHeight;
                    int height = imageMetadata.sourceWidth;
                    // Only a 90 or 270 degree rotation keeps the dimensions swapped.
                    if (n != 90 && n != 270) {
                        final int n2 = height;
                        height = width;
                        width = n2;
                    }
                    imageMetadata.width = width;
                    imageMetadata.height = height;
                    imageMetadata.rotation = n;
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
            content.getClass();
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
