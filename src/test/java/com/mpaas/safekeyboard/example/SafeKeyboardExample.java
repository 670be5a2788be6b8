/*
 * Walks the PIN flow end to end and prints each stage rather than asserting. A field and a hidden
 * SafeKeyboardView are laid out in an activity, and the field gets an RSA public key, a
 * six-character limit, a • mask and the number-only panel. SafeKeyboard's focus watching is tried
 * first, and the test prints whether the keyboard showed. The view is then driven directly: the
 * shuffled panel is printed row by row, the digits of "2026" are tapped, and a -4 dispatch
 * finishes the input. The result is then decrypted with the private key one 256-byte block at a
 * time.
 */
package com.mpaas.safekeyboard.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mpaas.safekeyboard.R;
import com.mpaas.safekeyboard.api.SafeKeyboard;
import com.mpaas.safekeyboard.biz.encryption.EncryptionManager;
import com.mpaas.safekeyboard.biz.view.KeyboardViewImpl;
import com.mpaas.safekeyboard.common.Constant;
import com.mpaas.safekeyboard.common.UiParams;
import com.mpaas.safekeyboard.common.api.EncryptParams;
import com.mpaas.safekeyboard.common.api.InputParams;
import com.mpaas.safekeyboard.common.api.OperationInfo;
import com.mpaas.safekeyboard.view.SafeKeyboardEditText;
import com.mpaas.safekeyboard.view.SafeKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/**
 * The README's safe keyboard example (run alone with -Dtest=SafeKeyboardExample): a PIN typed on
 * the shuffled number panel, encrypted with RSA, and decrypted as the server would.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardExample {

    @Test
    public void typeAPinAndGetItEncrypted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        SafeKeyboardEditText pin = new SafeKeyboardEditText(activity);
        pin.setId(View.generateViewId());
        SafeKeyboardView keyboard = new SafeKeyboardView(activity);
        // Hidden until a target is set on it.
        keyboard.setVisibility(View.GONE);
        screen.addView(pin);
        screen.addView(keyboard);
        activity.setContentView(screen);

        // the server's key pair: the app gets the public key
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair serverKeys = generator.generateKeyPair();
        // Standard Base64 of the X.509 public key, the form EncryptParams is given here.
        String publicKey = java.util.Base64.getEncoder().encodeToString(serverKeys.getPublic().getEncoded());
        // Up to 6 characters, each masked as • in the field.
        pin.setParams(new InputParams(pin.getId(), new EncryptParams("rsa", publicKey, 6, "•"),
                new UiParams(activity, UiParams.TYPE_NUMBER_ONLY)));
        String[] result = new String[1];
        // Only the finish callback is needed, as it hands over the encrypted result.
        pin.setOnInputListener(new SafeKeyboardEditText.OnInputListener() {
            @Override
            public void onFinishedInput(String encrypted) {
                result[0] = encrypted;
            }
        });

        new SafeKeyboard(screen, keyboard).monitorFocus(pin.getId(), pin);
        pin.requestFocus();
        // With the licence refused, this prints false.
        System.out.println("licence refused: keyboard shown on focus = " + (keyboard.getVisibility() == View.VISIBLE));

        // behind the licence check: what SafeKeyboard does for a registered field
        keyboard.changeInputTarget(pin);
        // Runs whatever the target change posted before the keys are read.
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardViewImpl keys = keyboard.findViewById(R.id.safekeyboard_keyboard_view);
        StringBuilder rows = new StringBuilder();
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            // A key whose right edge reaches the view's width, within 1 px, ends a row.
            rows.append(key.label).append(key.x + key.width >= keys.getWidth() - 1 ? "\n" : " ");
        }
        System.out.println("shuffled number panel:\n" + rows);
        for (char c : "2026".toCharArray()) {
            // Each digit is found on the shuffled panel by its code, so the taps hit the right
            // keys wherever they moved.
            tap(keys, c);
        }
        // The field shows masks only, one • for each digit.
        System.out.println("field shows: " + pin.getText());

        // Code -4 finishes the input, and onFinishedInput receives the result.
        EncryptionManager.Companion.getInstance().dispatch(new OperationInfo(pin, -4));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first 40 characters are printed; 4 digits make 1024 encrypted bytes, so the
        // result is much longer.
        System.out.println("encrypted result: " + result[0].substring(0, 40) + "... (" + result[0].length() + " chars)");

        // the server's part: one RSA block per character
        byte[] all = Base64.decode(result[0].substring(Constant.ENCRYPT_VERSION.length()), Base64.URL_SAFE);
        // PKCS#1 padding with the private key; every 256-byte block holds one character.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, serverKeys.getPrivate());
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < all.length; i += 256) {
            // Each block decrypts to a 4-byte big-endian int that is cast back to its char.
            plain.append((char) ByteBuffer.wrap(cipher.doFinal(all, i, 256)).getInt());
        }
        System.out.println("server decrypts: " + plain);
    }

    private static void tap(KeyboardViewImpl view, int code) {
        // Taps the first key with the given code at its centre; if no key has that code, it
        // returns without a tap.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Idles so the press is delivered before the next tap.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }
}
