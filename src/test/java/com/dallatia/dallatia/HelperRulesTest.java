/*
 * Calls the static helpers directly, each with crafted edge inputs, so a failing case points at
 * one rule rather than at a whole job. The Android pieces the helpers need, such as activities,
 * package meta-data, XML parsers, bitmaps and media extractors, come from Robolectric and its
 * shadows. Some tests change a fixture in place, such as the meta-data or a track's format, and
 * call again to see the helper read the new values.
 */
package com.dallatia.dallatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;

import app.concurrent.ExecutorHolder;
import app.sms.NotificationChannels;
import app.util.DallatiaHelper;

import config.FlutterConfig;

import embedding.AutofillView;

import engine.MetadataKeys;

import image.ImageMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import kotlin.Result;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import types.TypeTokenHolder;

import version.SemanticVersion;

/** The rules of the shared helpers that the jobs rest on, and of the public helper calls. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    /**
     * Rethrows any throwable as unchecked. T is inferred as an unchecked type at the call site and
     * the cast is erased, so lambdas can throw ClassNotFoundException or NoSuchMethodException
     * without declaring them. The RuntimeException return type only lets callers write throw
     * sneaky(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Test
    public void transactionSmsRules() {
        // The paired cases mark the edges. A payment with no to party, or with nothing after it,
        // is refused. A credit needs a from party. Upper case still matches, and a line break
        // inside the text is allowed.
        assertTrue(DallatiaHelper.isTransactionMessage("Rs.500 debited by Rs 500 to SHOP\non 12-12"));
        assertTrue(DallatiaHelper.isTransactionMessage("Paid Rs 80 to CAFE via UPI"));
        assertFalse(DallatiaHelper.isTransactionMessage("Paid Rs 80 via UPI"));
        assertFalse(DallatiaHelper.isTransactionMessage("Sent Rs 80 to RAVI"));
        assertTrue(DallatiaHelper.isTransactionMessage("A/c CREDITED BY RS.5,000 on 14-12 by transfer from RAVI"));
        assertFalse(DallatiaHelper.isTransactionMessage("A/c credited by Rs.5,000 on 14-12"));
        assertTrue(DallatiaHelper.isTransactionMessage("Thank you for fuelling worth Rs 2,000"));
        assertFalse(DallatiaHelper.isTransactionMessage("Your OTP is 482913. Do not share it with anyone."));
    }

    @Test
    public void summaryCollapsesWhitespaceAndCutsAt120() {
        // Runs of spaces, tabs and newlines become one space, and both ends are trimmed.
        assertEquals("Paid Rs 80 to CAFE", DallatiaHelper.truncateSummary("  Paid\n Rs 80\t\tto CAFE "));
        String long120 = "x".repeat(120);
        assertEquals(long120, DallatiaHelper.truncateSummary(long120));
        // Worked cut: 121 chars exceed 120, so 117 are kept and ... is added, giving 120 again,
        // while exactly 120 stays whole.
        assertEquals("x".repeat(117) + "...", DallatiaHelper.truncateSummary(long120 + "y"));
    }

    @Test
    public void encryptedFilesReadAsEmptyArrayWhenMissingOrBroken() throws Exception {
        AndroidKeyStoreProvider.install();
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // A missing file and a file whose iv and payload fail to decrypt both read as [], never as
        // an exception.
        assertEquals("[]", DallatiaHelper.readEncryptedJson(context, "none.enc"));
        Files.write(new File(context.getFilesDir(), "broken.enc").toPath(), "{\"iv\":\"AAAA\",\"payload\":\"AAAA\"}".getBytes());
        assertEquals("[]", DallatiaHelper.readEncryptedJson(context, "broken.enc"));
    }

    @Test
    public void longStringsAreWrittenInChunksKeepingSurrogatePairs() throws Exception {
        File file = File.createTempFile("encoded", ".txt");
        // The pair's high half ends the first 8192-char chunk; a lone high surrogate ends the text.
        String text = "a".repeat(8191) + "\ud83d\ude00" + "\u20ac".repeat(9000) + "\ud83d";
        try (FileOutputStream out = new FileOutputStream(file)) {
            DallatiaHelper.writeStringEncoded(out, text, StandardCharsets.UTF_8);
        }
        // Only the trailing lone high surrogate turns into '?'; a pair split across chunks would
        // add '?' in the middle and fail the match.
        assertEquals(text.substring(0, text.length() - 1) + "?", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void manifestSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With no meta-data set, content sizing is off and both optional config values are null.
        assertFalse(DallatiaHelper.isContentSizingEnabled(activity));
        FlutterConfig none = DallatiaHelper.loadFlutterConfig(activity);
        assertNull(none.appBundle);
        assertNull(none.networkPolicyOverride);

        Bundle meta = new Bundle();
        meta.putBoolean("io.flutter.embedding.android.EnableContentSizing", true);
        meta.putString(MetadataKeys.APP_BUNDLE_FALLBACK.key, "fallback.so");
        meta.putString(MetadataKeys.LIBRARY.key, "main");
        meta.putString(MetadataKeys.LIBRARY_FALLBACK.key, "other");
        meta.putBoolean("io.flutter.automatically-register-plugins", false);
        // Replaces the app's meta-data in the shadow package manager; the helpers read it on each
        // call, so the next asserts see it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(DallatiaHelper.isContentSizingEnabled(activity));
        FlutterConfig config = DallatiaHelper.loadFlutterConfig(activity);
        // Only the fallback bundle key is set, so appBundle takes it, while library takes the
        // primary key over LIBRARY_FALLBACK.
        assertEquals("fallback.so", config.appBundle);
        assertEquals("main", config.library);
        assertFalse(config.automaticPlugins);
    }

    @Test
    public void networkPolicyDomainsInheritCleartextFromTheirConfig() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<domain-config cleartextTrafficPermitted=\"true\">"
                + "<domain includeSubdomains=\"true\">a.example</domain><trust-anchors><certificates/></trust-anchors>"
                + "<domain-config cleartextTrafficPermitted=\"false\"><domain>b.example</domain></domain-config>"
                + "<domain-config><domain> c.example </domain></domain-config></domain-config>"));
        AttributeSet attributes = Xml.asAttributeSet(parser);
        // Xml.newPullParser gives no XmlResourceParser, so a proxy sends AttributeSet methods to
        // the attribute view and all other methods to the pull parser.
        XmlResourceParser resourceParser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) ->
                        method.invoke(method.getDeclaringClass() == AttributeSet.class ? attributes : parser, args));
        // Moves onto the outer domain-config start tag, where the helper begins reading.
        parser.next();
        JSONArray domains = new JSONArray();

        DallatiaHelper.parseDomainConfig(resourceParser, domains, false);
        // Each entry is name, includeSubdomains, cleartext. b takes false from its own config. c
        // has no attribute, so it inherits true from the outer config, and its spaces are trimmed.
        // trust-anchors adds nothing.
        assertEquals("[[\"a.example\",true,true],[\"b.example\",false,false],[\"c.example\",false,true]]", domains.toString());
    }

    @Test
    public void jsonValues() throws Exception {
        // Null becomes JSONObject.NULL, lists and int arrays become JSONArray, and an Instant
        // becomes its ISO text. A map with a non-string key, or an unhandled type such as Unit,
        // gives null.
        assertSame(JSONObject.NULL, DallatiaHelper.toJsonValue(null));
        Object json = DallatiaHelper.toJsonValue(Map.of("list", List.of(1, "two"), "ints", new int[] {3}, "when", new Date(0).toInstant()));
        assertEquals("[1,\"two\"]", ((JSONObject) json).getJSONArray("list").toString());
        assertEquals("[3]", ((JSONObject) json).getJSONArray("ints").toString());
        assertEquals("1970-01-01T00:00:00Z", ((JSONObject) json).getString("when"));
        assertNull(DallatiaHelper.toJsonValue(Map.of(1, "key not a string")));
        assertNull(DallatiaHelper.toJsonValue(Unit.INSTANCE));
    }

    @Test
    public void semanticVersions() {
        // The pre-release text after the dash is kept as is and is empty when absent. Fewer than
        // three parts, leading blanks, blank input and null all give null.
        SemanticVersion beta = DallatiaHelper.parseSemanticVersion("1.22.3-beta.1");
        assertEquals(Arrays.asList(1, 22, 3, "beta.1"), Arrays.asList(beta.major, beta.minor, beta.patch, beta.preRelease));
        assertEquals("", DallatiaHelper.parseSemanticVersion("1.2.3").preRelease);
        assertNull(DallatiaHelper.parseSemanticVersion("1.2"));
        assertNull(DallatiaHelper.parseSemanticVersion(" 1.2.3"));
        assertNull(DallatiaHelper.parseSemanticVersion("   "));
        assertNull(DallatiaHelper.parseSemanticVersion(null));
    }

    @Test
    public void arraysAndRanges() {
        long[] longs = {7};
        // A long[] comes back as the same instance, an int[] is widened, and anything else gives
        // null.
        assertSame(longs, DallatiaHelper.toLongArray(longs));
        assertArrayEquals(new long[] {-1, 2}, DallatiaHelper.toLongArray(new int[] {-1, 2}));
        assertNull(DallatiaHelper.toLongArray("no"));
        // startsWithBytes is a prefix test: an empty prefix of an empty array matches, while a
        // longer or null prefix does not.
        assertTrue(DallatiaHelper.startsWithBytes(new byte[] {1, 2, 3}, new byte[] {1, 2}));
        assertTrue(DallatiaHelper.startsWithBytes(new byte[] {}, new byte[] {}));
        assertFalse(DallatiaHelper.startsWithBytes(new byte[] {1, 2, 3}, new byte[] {1, 3}));
        assertFalse(DallatiaHelper.startsWithBytes(new byte[] {1}, new byte[] {1, 2}));
        assertFalse(DallatiaHelper.startsWithBytes(new byte[] {1}, null));
        assertEquals(127, DallatiaHelper.truncateTo127("z".repeat(200)).length());
        assertEquals("short", DallatiaHelper.truncateTo127("short"));
        // From 3 to 3 in length 3 is an empty range at the end and passes. A negative from, or a
        // to past the length, gives IndexOutOfBoundsException; from past to gives
        // IllegalArgumentException.
        DallatiaHelper.checkFromToIndex(3, 3, 3);
        assertThrows(IndexOutOfBoundsException.class, () -> DallatiaHelper.checkFromToIndex(-1, 5, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> DallatiaHelper.checkFromToIndex(0, 4, 3));
        assertThrows(IllegalArgumentException.class, () -> DallatiaHelper.checkFromToIndex(2, 1, 3));
    }

    @Test
    public void errorsAndReflection() throws Exception {
        IOException io = new IOException("disk");
        // A Result.Failure has its exception thrown as is; any other value returns quietly.
        assertSame(io, assertThrows(IOException.class, () -> DallatiaHelper.unwrapAndThrow(new Result.Failure(io))));
        DallatiaHelper.unwrapAndThrow("not a failure");

        Exception primary = new Exception();
        // Adding an exception to itself is skipped, where Throwable.addSuppressed would throw; a
        // different exception is added.
        DallatiaHelper.addSuppressedSafe(primary, primary);
        DallatiaHelper.addSuppressedSafe(primary, io);
        assertArrayEquals(new Throwable[] {io}, primary.getSuppressed());

        // The supplier's Boolean is returned. A missing class or method gives false, other
        // exceptions pass through, and a null result throws NullPointerException.
        assertTrue(DallatiaHelper.checkReflectionCall("ok", () -> true));
        assertFalse(DallatiaHelper.checkReflectionCall("no", () -> false));
        assertFalse(DallatiaHelper.checkReflectionCall("class", () -> { throw sneaky(new ClassNotFoundException()); }));
        assertFalse(DallatiaHelper.checkReflectionCall("method", () -> { throw sneaky(new NoSuchMethodException()); }));
        assertThrows(IllegalStateException.class, () -> DallatiaHelper.checkReflectionCall("other", () -> { throw new IllegalStateException(); }));
        assertThrows(NullPointerException.class, () -> DallatiaHelper.checkReflectionCall("null", () -> null));

        IllegalStateException cause = new IllegalStateException();
        // An unchecked cause is rethrown itself and a checked one is wrapped in RuntimeException.
        // A reflective exception other than InvocationTargetException returns quietly.
        assertSame(cause, assertThrows(IllegalStateException.class,
                () -> DallatiaHelper.handleInvocationException("m", new InvocationTargetException(cause))));
        assertSame(io, assertThrows(RuntimeException.class,
                () -> DallatiaHelper.handleInvocationException("m", new InvocationTargetException(io))).getCause());
        DallatiaHelper.handleInvocationException("m", new NoSuchMethodException());
    }

    @Test
    public void types() throws Exception {
        // returnsType wants the exact class, so int does not match Integer.
        assertTrue(DallatiaHelper.returnsType(String.class.getMethod("length"), new TypeTokenHolder(int.class)));
        assertFalse(DallatiaHelper.returnsType(String.class.getMethod("length"), new TypeTokenHolder(Integer.class)));
        // Primitives, void included, are boxed and other classes pass unchanged; an argument that
        // is not a TypeTokenHolder fails its cast with ClassCastException.
        assertEquals(Integer.class, DallatiaHelper.toBoxedClass(new TypeTokenHolder(int.class)));
        assertEquals(Void.class, DallatiaHelper.toBoxedClass(new TypeTokenHolder(void.class)));
        assertEquals(String.class, DallatiaHelper.toBoxedClass(new TypeTokenHolder(String.class)));
        assertThrows(ClassCastException.class, () -> DallatiaHelper.toBoxedClass(() -> int.class));
    }

    @Test
    public void contextsAndViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Nested wrappers are unwrapped down to the activity; the application is no activity, so
        // it gives null.
        assertSame(activity, DallatiaHelper.unwrapActivity(new ContextWrapper(new ContextWrapper(activity))));
        assertNull(DallatiaHelper.unwrapActivity(RuntimeEnvironment.getApplication()));

        AutofillView view = new AutofillView(activity);
        NotificationChannels.markImportantForAutofill(view);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.getImportantForAutofill());
        assertTrue(NotificationChannels.srgbColorSpace().isSrgb());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesTurnAndFlipByExifCode() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        // Copies go in for codes 6 and 7 because the flip below recycles its input, as the last
        // assert shows.
        Bitmap turned = DallatiaHelper.rotateBitmapByExif(bitmap.copy(Bitmap.Config.ARGB_8888, true), 6);
        Bitmap transverse = DallatiaHelper.rotateBitmapByExif(bitmap.copy(Bitmap.Config.ARGB_8888, true), 7);
        // Code 6 turns 2 by 1 into 1 by 2 with red still at (0, 0); code 7 puts red at (0, 1).
        assertEquals(Arrays.asList(1, 2, Color.RED, Color.RED), Arrays.asList(turned.getWidth(), turned.getHeight(),
            turned.getPixel(0, 0), transverse.getPixel(0, 1)));
        // Code 9 is not handled and returns the same bitmap; a null bitmap gives null.
        assertSame(bitmap, DallatiaHelper.rotateBitmapByExif(bitmap, 9));
        assertNull(DallatiaHelper.rotateBitmapByExif(null, 2));
        Bitmap flipped = DallatiaHelper.rotateBitmapByExif(bitmap, 2);
        // Code 2 mirrors sideways, so red moves from (0, 0) to (1, 0).
        assertEquals(Color.RED, flipped.getPixel(1, 0));
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void imageMetadataSwapsSizeOnlyForQuarterTurns() throws Exception {
        DataSource source = DataSource.toDataSource("photo.heic");
        MediaFormat audio = new MediaFormat();
        audio.setString(MediaFormat.KEY_MIME, "audio/aac");
        // The audio track comes first, and the rotation read below is the image track's, so the
        // helper skips by MIME type.
        ShadowMediaExtractor.addTrack(source, audio, new byte[0]);
        MediaFormat image = new MediaFormat();
        image.setString(MediaFormat.KEY_MIME, "image/heic");
        image.setInteger("rotation-degrees", 270);
        ShadowMediaExtractor.addTrack(source, image, new byte[0]);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource("photo.heic");
        ImageMetadata metadata = new ImageMetadata();
        metadata.sourceWidth = 4000;
        metadata.sourceHeight = 3000;

        DallatiaHelper.readImageMetadata(metadata, extractor);
        // Worked case: 270 is a quarter turn, so 4000 by 3000 is stored as 3000 by 4000. After the
        // same format is set to 180, a half turn keeps 4000 by 3000.
        assertEquals(Arrays.asList(3000, 4000, 270), Arrays.asList(metadata.width, metadata.height, metadata.rotation));
        image.setInteger("rotation-degrees", 180);
        DallatiaHelper.readImageMetadata(metadata, extractor);
        assertEquals(Arrays.asList(4000, 3000, 180), Arrays.asList(metadata.width, metadata.height, metadata.rotation));
    }

    @Test
    public void executorHolderNestsOneKindOneHolder() {
        ExecutorHolder nested = new ExecutorHolder(2);
        // With 2, the lock is another ExecutorHolder whose own lock is a plain Object; with 1, the
        // lock is that plain Object directly.
        assertEquals(Object.class, ((ExecutorHolder) nested.lock).lock.getClass());
        assertEquals(Object.class, new ExecutorHolder(1).lock.getClass());
    }
}
