/*
 * Tests the safe keyboard below its licence gate: SafeKeyboard itself is shown refusing, and the
 * other tests drive SafeKeyboardView, the panels and the EncryptionManager singleton directly. Key
 * codes reach the manager either as taps on the drawn KeyboardViewImpl or as OperationInfo objects
 * dispatched by send. The manager keeps the entered characters, encrypts each one as its own RSA
 * or SM2 block, and reports every add, delete, clear and finish to the IInputTarget. Target
 * records those callbacks as strings, while SafeKeyboardEditText shows them as text. The main
 * looper is idled after each step so that posted callbacks run.
 */
package com.mpaas.safekeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mpaas.safekeyboard.api.SafeKeyboard;
import com.mpaas.safekeyboard.biz.encryption.EncryptionManager;
import com.mpaas.safekeyboard.biz.view.FullKeyboard;
import com.mpaas.safekeyboard.biz.view.KeyboardViewImpl;
import com.mpaas.safekeyboard.biz.view.NumberKeyboard;
import com.mpaas.safekeyboard.biz.view.NumberLetterKeyboard;
import com.mpaas.safekeyboard.biz.view.NumberLetterKeyboard2;
import com.mpaas.safekeyboard.common.Constant;
import com.mpaas.safekeyboard.common.UiParams;
import com.mpaas.safekeyboard.common.api.EncryptParams;
import com.mpaas.safekeyboard.common.api.IInputTarget;
import com.mpaas.safekeyboard.common.api.InputParams;
import com.mpaas.safekeyboard.common.api.OperationInfo;
import com.mpaas.safekeyboard.view.SafeKeyboardEditText;
import com.mpaas.safekeyboard.view.SafeKeyboardView;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * The licence stand-in refuses, so SafeKeyboard sets nothing up; its work is tried from
 * behind the check through SafeKeyboardView, the panels and EncryptionManager, as SafeKeyboard would
 * drive them after a valid licence.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardTest {
    /**
     * Source of distinct input ids; the first InputParams built here gets 1001.
     */
    private static final AtomicInteger IDS = new AtomicInteger(1000);

    /** An input target that records what the keyboard tells it. */
    static class Target implements IInputTarget {
        final InputParams params;
        final List<String> calls = new ArrayList<>();
        String result;

        /**
         * The mask is always "*", which is the text reported for each added character when the
         * input is encrypted.
         */
        Target(String encryptType, String publicKey, int maxLength, String inputType) {
            params = new InputParams(IDS.incrementAndGet(),
                    new EncryptParams(encryptType, publicKey, maxLength, "*"),
                    new UiParams(RuntimeEnvironment.getApplication(), inputType));
        }

        @Override
        public InputParams getParams() {
            return params;
        }

        @Override
        public void onKeyboardAdd(int status, int size, String text, int type) {
            // Recorded as add status size text type: add 0 2 * 0 is an accepted second character,
            // masked, of type 0 (a digit), while a refused one reads add 1 2  -1 with empty text.
            calls.add("add " + status + " " + size + " " + text + " " + type);
        }

        @Override
        public void onKeyboardDelete(int size) {
            // size is the entry count left after the delete, 0 when there was nothing to delete.
            calls.add("delete " + size);
        }

        @Override
        public void onKeyboardClear() {
            calls.add("clear");
        }

        @Override
        public void onFinishedInput(String encrypted) {
            calls.add("finished");
            // Keeps the encrypted result; it stays null for an unencrypted input or one cleared
            // before finishing.
            result = encrypted;
        }

        @Override
        public void onLineFeedKeyClicked() {
            calls.add("linefeed");
        }
    }

    private static void idle() {
        // Runs every task posted to the main looper, where the keyboard's callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One key at a time, as a finger presses them: each is handled before the next comes. */
    private static void send(IInputTarget target, int... codes) {
        for (int code : codes) {
            // Every code goes through the shared EncryptionManager singleton, which keeps the
            // entries across calls, even across separate send calls.
            EncryptionManager.Companion.getInstance().dispatch(new OperationInfo(target, code));
            // Idling after each code keeps the callbacks in key order and lets each key see the
            // entries left by the one before.
            idle();
        }
    }

    private static KeyboardViewImpl show(SafeKeyboardView view, IInputTarget target) {
        // Setting the target first selects the panel that is then measured.
        view.changeInputTarget(target);
        // 480 px wide exactly, with the height left to the panel, so the keys get real positions
        // to tap at.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The inner view that draws the keys and receives the touches.
        return view.findViewById(R.id.safekeyboard_keyboard_view);
    }

    private static Keyboard.Key key(KeyboardViewImpl view, int code) {
        // Returns the first key whose primary code matches; if no key matches, the test fails.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** A finger down and up in the middle of the key. */
    private static void tap(KeyboardViewImpl view, int code) {
        Keyboard.Key key = key(view, code);
        // Centre of the key: a key at x 0 with width 120 is tapped at x 60.
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 50 ms after the down, at the same spot, makes a tap on that key; idling then
        // delivers the resulting callbacks.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A field on a shown screen: its text edits are posted to it and run once it is attached. */
    private static SafeKeyboardEditText field(EncryptParams encryptParams, String inputType) {
        // setup runs the activity to resumed, so the field is attached once it is set as content,
        // and its posted edits run on idle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SafeKeyboardEditText input = new SafeKeyboardEditText(activity);
        input.setParams(new InputParams(IDS.incrementAndGet(), encryptParams, new UiParams(activity, inputType)));
        activity.setContentView(input);
        return input;
    }

    /** Each entry of the result is one encrypted 4-byte character code. */
    private static String chars(List<byte[]> plainEntries) {
        StringBuilder text = new StringBuilder();
        for (byte[] plain : plainEntries) {
            // Each plaintext is a 4-byte big-endian int holding one char code; bytes 00 00 00 70
            // give 'p'.
            text.append((char) ByteBuffer.wrap(plain).getInt());
        }
        return text.toString();
    }

    private static byte[] payload(String result) {
        // Every result starts with Constant.ENCRYPT_VERSION; the rest is URL-safe Base64 of the
        // encrypted entries laid end to end.
        assertTrue(result.startsWith(Constant.ENCRYPT_VERSION));
        return Base64.decode(result.substring(Constant.ENCRYPT_VERSION.length()), Base64.URL_SAFE);
    }

    private static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key makes every RSA ciphertext 256 bytes, which is the stride used when
        // decrypting.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String rsaDecrypt(KeyPair keys, String result) throws Exception {
        byte[] all = payload(result);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        List<byte[]> entries = new ArrayList<>();
        // One 256-byte block per character: "p4 " gives 768 bytes.
        for (int i = 0; i < all.length; i += 256) {
            entries.add(cipher.doFinal(all, i, 256));
        }
        return chars(entries);
    }

    private static String rsaPublicKey(KeyPair keys) {
        // The public key goes to the keyboard as standard Base64 of its X.509 encoding.
        return java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    // the licence check refuses, so neither constructor keeps the views or watches focus
    @Test
    public void safeKeyboardRefusedByTheLicenceSetsNothingUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        SafeKeyboardEditText input = new SafeKeyboardEditText(activity);
        input.setId(View.generateViewId());
        EditText other = new EditText(activity);
        SafeKeyboardView keyboardView = new SafeKeyboardView(activity);
        keyboardView.setVisibility(View.GONE);
        root.addView(input);
        root.addView(other);
        root.addView(keyboardView);
        activity.setContentView(root);

        // Built on the root view, then asked to watch the field's focus.
        SafeKeyboard safeKeyboard = new SafeKeyboard(root, keyboardView);
        safeKeyboard.monitorFocus(input.getId(), input);
        input.requestFocus();
        idle();
        // No click listener was installed, and the keyboard stayed hidden after focus and idle.
        assertFalse(input.hasOnClickListeners());
        assertEquals(View.GONE, keyboardView.getVisibility());
        // The activity-based constructor refuses in the same way: switching the target shows
        // nothing.
        new SafeKeyboard(activity, keyboardView).changeInputTarget(input);
        assertEquals(View.GONE, keyboardView.getVisibility());

        // behind the check: what SafeKeyboard does for a registered input, then for focus elsewhere
        keyboardView.changeInputTarget(input);
        // Called on the view directly, the keyboard shows; the field has no params set and gets
        // the full panel.
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        KeyboardViewImpl drawing = keyboardView.findViewById(R.id.safekeyboard_keyboard_view);
        assertTrue(drawing.getPanel() instanceof FullKeyboard);
    }

    // keys pressed on the drawn panel are encrypted and reported to the target
    @Test
    public void keysPressedOnTheNumberPanelReachTheTarget() {
        // An unencrypted number-only target: the number panel is chosen and added characters are
        // reported as typed.
        Target target = new Target("none", null, -1, UiParams.TYPE_NUMBER_ONLY);
        KeyboardViewImpl view = show(new SafeKeyboardView(RuntimeEnvironment.getApplication()), target);
        assertTrue(view.getPanel() instanceof NumberKeyboard);
        // Measuring must give the panel a height, or the bitmap below could not be made.
        assertTrue(view.getMeasuredHeight() > 0);
        // Drawing into a bitmap runs the drawing path before any tap.
        view.draw(new Canvas(Bitmap.createBitmap(480, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        tap(view, '7');
        tap(view, '0');
        // 7 then 0 report sizes 1 and 2; the delete then reports the one entry left.
        tap(view, Keyboard.KEYCODE_DELETE);
        assertEquals(Arrays.asList("add 0 1 7 0", "add 0 2 0 0", "delete 1"), target.calls);
    }

    // clear empties the stored entries and the field, then tells the target
    @Test
    public void clearEmptiesTheEntriesAndTheField() {
        // With none encryption, the field shows the typed characters themselves.
        SafeKeyboardEditText input = field(new EncryptParams("none", null, -1, "*"), UiParams.TYPE_FULL);
        List<String> heard = new ArrayList<>();
        input.setOnInputListener(new SafeKeyboardEditText.OnInputListener() {
            @Override
            public void onKeyboardClear() {
                heard.add("clear");
            }

            @Override
            public void onFinishedInput(String encrypted) {
                heard.add("finished " + encrypted);
            }
        });
        send(input, '4', '2');
        assertEquals("42", input.getText().toString());

        // The expected callbacks show -3 clearing (the field empties) and -4 finishing, with a
        // null result.
        send(input, -3, -4);
        assertEquals("", input.getText().toString());
        assertEquals(Arrays.asList("clear", "finished null"), heard);
    }

    // the result is the version prefix and the RSA-encrypted entries, URL-safe Base64
    @Test
    public void resultIsEncryptedWithTheRsaPublicKey() throws Exception {
        KeyPair keys = rsaKeyPair();
        Target target = new Target("rsa", rsaPublicKey(keys), -1, UiParams.TYPE_FULL);
        // 'p', '4', a space, then -4, which finishes the input.
        send(target, 'p', '4', ' ', -4);

        // Each added character is reported masked as *, with type 1 for the letter, 0 for the
        // digit and 3 for the space; the finish comes last.
        assertEquals(Arrays.asList("add 0 1 * 1", "add 0 2 * 0", "add 0 3 * 3", "finished"), target.calls);
        // The URL-safe result holds none of +, / or =.
        assertFalse(target.result.contains("+") || target.result.contains("/") || target.result.contains("="));
        // Decrypting block by block gives back the typed text in order, space included.
        assertEquals("p4 ", rsaDecrypt(keys, target.result));
    }

    @Test
    public void resultIsEncryptedWithTheSm2PublicKey() throws Exception {
        // A fresh key pair on the sm2p256v1 curve; the public key is passed as hex of the
        // uncompressed point.
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair keys = generator.generateKeyPair();
        String publicKey = Hex.toHexString(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false));

        Target target = new Target("sm2", publicKey, -1, UiParams.TYPE_FULL);
        // K and 9, then finish.
        send(target, 'K', '9', -4);

        byte[] all = payload(target.result);
        // Each SM2 entry is C1, a 65-byte uncompressed point, then C3, a 32-byte digest, then C2,
        // as long as the 4-byte plaintext: 101 bytes, so two characters make 202.
        int entry = 65 + 32 + 4;
        assertEquals(2 * entry, all.length);
        // The C1C3C2 layout must match the order the entries were written in, or decryption fails.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, keys.getPrivate());
        List<byte[]> entries = new ArrayList<>();
        for (int i = 0; i < all.length; i += entry) {
            // Each entry is decrypted on its own, as with RSA.
            entries.add(engine.processBlock(all, i, entry));
        }
        assertEquals("K9", chars(entries));
    }

    @Test
    public void withoutEncryptionTheCharactersAreShownAndNoResultIsMade() {
        Target target = new Target("none", null, -1, UiParams.TYPE_LETTER_NUMBER);
        // An unencrypted letter-number target reports 'x' itself, of type 1, and finishing gives
        // no result.
        send(target, 'x', -4);
        assertEquals(Arrays.asList("add 0 1 x 1", "finished"), target.calls);
        assertNull(target.result);
    }

    @Test
    public void withoutEncryptParamsTheCharactersAreShown() {
        // The same target, but with null EncryptParams and the same id and UI settings.
        Target target = new Target("none", null, -1, UiParams.TYPE_LETTER_NUMBER) {
            // Initialised after the Target constructor has set params, so it can reuse them.
            final InputParams plain = new InputParams(params.getId(), null, params.getUiParams());

            @Override
            public InputParams getParams() {
                return plain;
            }
        };
        send(target, 'x');
        // Null EncryptParams act like none: the character is reported as typed.
        assertEquals(Arrays.asList("add 0 1 x 1"), target.calls);
        // A field with null EncryptParams also shows the typed text.
        SafeKeyboardEditText input = field(null, UiParams.TYPE_FULL);
        send(input, 'y');
        assertEquals("y", input.getText().toString());
    }

    // rules: max length, delete and clear on the stored entries
    @Test
    public void maxLengthRejectsFurtherCharacters() {
        // With max length 2, the third character is refused.
        Target target = new Target("none", null, 2, UiParams.TYPE_NUMBER_ONLY);
        send(target, '1', '2', '3');
        // The refusal reads status 1, size still 2, empty text and type -1.
        assertEquals(Arrays.asList("add 0 1 1 0", "add 0 2 2 0", "add 1 2  -1"), target.calls);

        SafeKeyboardEditText input = field(new EncryptParams("none", null, 1, "*"), UiParams.TYPE_NUMBER_ONLY);
        // With max length 1, the field keeps only the first digit.
        send(input, '5', '6');
        assertEquals("5", input.getText().toString());
    }

    @Test
    public void deleteRemovesTheLastEntryAndEmptyDeleteReportsZero() throws Exception {
        KeyPair keys = rsaKeyPair();
        Target target = new Target("rsa", rsaPublicKey(keys), -1, UiParams.TYPE_FULL);
        // A delete on nothing reports size 0; then a, b, c and a delete leave two entries before
        // the finish.
        send(target, Keyboard.KEYCODE_DELETE, 'a', 'b', 'c', Keyboard.KEYCODE_DELETE, -4);
        assertEquals(Arrays.asList("delete 0", "add 0 1 * 1", "add 0 2 * 1", "add 0 3 * 1", "delete 2",
                "finished"), target.calls);
        // The finished result covers only the entries left, so it decrypts to "ab".
        assertEquals("ab", rsaDecrypt(keys, target.result));

        // Clearing and finishing again gives a null result, as no entries remain to encrypt.
        send(target, -3, -4);
        assertNull(target.result);
    }

    @Test
    public void deleteInAFieldRemovesTheEntryBeforeTheCursor() throws Exception {
        KeyPair keys = rsaKeyPair();
        // An encrypted field shows one * for each character.
        SafeKeyboardEditText input = field(new EncryptParams("rsa", rsaPublicKey(keys), -1, "*"), UiParams.TYPE_FULL);
        String[] result = new String[1];
        input.setOnInputListener(new SafeKeyboardEditText.OnInputListener() {
            @Override
            public void onFinishedInput(String encrypted) {
                result[0] = encrypted;
            }
        });
        send(input, '1', '2', '3');
        assertEquals("***", input.getText().toString());

        // The cursor sits after the second mask: 1 2 | 3.
        input.setSelection(2);
        // The delete takes the entry before the cursor, the 2, not the last one.
        send(input, Keyboard.KEYCODE_DELETE, -4);
        assertEquals("**", input.getText().toString());
        // The kept entries 1 and 3 decrypt in order.
        assertEquals("13", rsaDecrypt(keys, result[0]));
    }

    // rules: which keys count as characters, and of which type
    @Test
    public void characterTypesFollowThePanelAndTheSpaceSetting() {
        Context context = RuntimeEnvironment.getApplication();
        Target full = new Target("none", null, -1, UiParams.TYPE_FULL);
        // The panel is built on its own with a no-op listener, and keys are fed through onKey
        // rather than taps.
        FullKeyboard fullKeyboard = new FullKeyboard(context, type -> { });
        // Shift makes the first letter key upper case, as its label shows.
        fullKeyboard.onKey(full, Keyboard.KEYCODE_SHIFT);
        assertEquals("Q", fullKeyboard.getKeys().get(0).label.toString());
        // Pressing that key sends its shifted code, reported as Q of type 1.
        fullKeyboard.onKey(full, fullKeyboard.getKeys().get(0).codes[0]);
        fullKeyboard.onKey(full, ' ');
        // -101 shows up as linefeed, and it comes first in the expected list: it reaches the
        // target at once, while the character adds wait for the looper.
        fullKeyboard.onKey(full, -101);
        idle();
        // With the space key made unclickable in the target's UI params, the second space is
        // ignored, so only one space add is expected.
        full.getParams().getUiParams().getFullKeyboardUiParams().getSpaceKey().setClickable(false);
        fullKeyboard.onKey(full, ' ');
        idle();
        assertEquals(Arrays.asList("linefeed", "add 0 1 Q 1", "add 0 2   3"), full.calls);

        Target letterNumber = new Target("none", null, -1, UiParams.TYPE_LETTER_NUMBER);
        // The number-letter panel sends nothing for a space.
        new NumberLetterKeyboard(context).onKey(letterNumber, ' ');
        Target number = new Target("none", null, -1, UiParams.TYPE_NUMBER_ONLY);
        // The dot is enabled in the UI params, and applyUiParams below carries it onto the panel.
        number.getParams().getUiParams().getNumberKeyboardUiParams().setContainDot(true);
        NumberKeyboard numberKeyboard = new NumberKeyboard(context);
        numberKeyboard.applyUiParams(number.getParams().getUiParams());
        // Key index 9 is then the dot, reported with type 2.
        numberKeyboard.onKey(number, numberKeyboard.getKeys().get(9).codes[0]);
        idle();
        assertTrue(letterNumber.calls.isEmpty());
        assertEquals(Arrays.asList("add 0 1 . 2"), number.calls);
    }

    @Test
    public void modeChangeSwitchesBetweenTheFullAndNumberLetterPanels() {
        Target target = new Target("none", null, -1, UiParams.TYPE_FULL);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shown inside a set-up activity, unlike the view in the first tap test.
        SafeKeyboardView keyboardView = new SafeKeyboardView(activity);
        activity.setContentView(keyboardView);
        KeyboardViewImpl view = show(keyboardView, target);
        // The mode change swaps in the number-letter panel.
        tap(view, Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(view.getPanel() instanceof NumberLetterKeyboard2);
        // The new panel is measured again so its keys have positions before the next tap.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tap(view, '5');
        tap(view, Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(view.getPanel() instanceof FullKeyboard);
        // Only the 5 typed on the second panel was added; the mode changes add nothing.
        assertEquals(Arrays.asList("add 0 1 5 0"), target.calls);
    }

    // rules: shuffling moves codes and labels together and keeps the key set and the positions
    @Test
    public void shufflingKeepsTheKeySet() {
        Context context = RuntimeEnvironment.getApplication();
        NumberKeyboard number = new NumberKeyboard(context);
        NumberLetterKeyboard numberLetter = new NumberLetterKeyboard(context);
        FullKeyboard full = new FullKeyboard(context, type -> { });
        for (Keyboard keyboard : Arrays.<Keyboard>asList(number, numberLetter, full)) {
            // Label and code of every key before any shuffle.
            List<String> before = describe(keyboard);
            boolean moved = false;
            // Up to five resets, since one shuffle can by chance leave every key where it was.
            for (int i = 0; i < 5 && !moved; i++) {
                if (keyboard instanceof NumberKeyboard) {
                    ((NumberKeyboard) keyboard).reset();
                } else if (keyboard instanceof NumberLetterKeyboard) {
                    ((NumberLetterKeyboard) keyboard).reset();
                } else {
                    ((FullKeyboard) keyboard).reset();
                }
                moved = !before.equals(describe(keyboard));
            }
            assertTrue(moved);
            List<String> after = describe(keyboard);
            for (int i = 0; i < after.size(); i++) {
                Keyboard.Key key = keyboard.getKeys().get(i);
                // Letter and digit keys must keep label and code together after a shuffle.
                if (Character.isLetterOrDigit(key.codes[0])) {
                    assertEquals(String.valueOf((char) key.codes[0]), key.label.toString());
                    // digits stay among digits, letters among letters
                    assertEquals(Character.isDigit(before.get(i).charAt(0)), Character.isDigit(key.codes[0]));
                } else {
                    // Every other key stays at its index, unchanged.
                    assertEquals(before.get(i), after.get(i));
                }
            }
            String[] sortedBefore = before.toArray(new String[0]);
            String[] sortedAfter = after.toArray(new String[0]);
            Arrays.sort(sortedBefore);
            Arrays.sort(sortedAfter);
            // Sorted, the before and after lists match, so no key was lost or duplicated.
            assertArrayEquals(sortedBefore, sortedAfter);
        }
    }

    private static List<String> describe(Keyboard keyboard) {
        List<String> keys = new ArrayList<>();
        for (Keyboard.Key key : keyboard.getKeys()) {
            // A key with no label is described by its code alone, as in |-5.
            keys.add((key.label == null ? "" : key.label) + "|" + key.codes[0]);
        }
        return keys;
    }
}
