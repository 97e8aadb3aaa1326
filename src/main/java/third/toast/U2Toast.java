/*
 * Shows short or long toasts without taking a Context, by finding the running Application through
 * reflection.
 */
package third.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts on the application context; call on the main thread.
 */
public class U2Toast {

    public void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private void show(String text, int duration) {
        try {
            // The Application is looked up again on each call.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Toast.makeText(app, text, duration).show();
        } catch (ReflectiveOperationException e) {
            // A failed lookup only prints the stack trace, and no toast appears.
            e.printStackTrace();
        }
    }
}
