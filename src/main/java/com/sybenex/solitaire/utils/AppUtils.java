/*
 * Static helpers for the game's screens. They download an image over HTTP into a Drawable,
 * reporting failures through a caller-supplied ErrorEx, and round the corners of bitmaps and
 * bitmap drawables. They also open a share chooser for plain text, draw grey text on a canvas, and
 * format a time in hundredths of a second as a days/hours/minutes/seconds string. The public
 * static buffer field is shared by every caller of the class.
 */
package com.sybenex.solitaire.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AppUtils {

    //region Variables
    public static Object buffer = null;
    //endregion

    //region Functions
    // Load an image from then web
    public static Drawable getHttpImage(String urlImage, String nomImage, ErrorEx error) {
        // Stays null unless every step succeeds; the caller must pass a non-null ErrorEx and check
        // it afterwards, because failures are recorded there rather than thrown.
        Drawable res = null;

        HttpURLConnection connection = HttpUtils.requestUrlConnection(urlImage, 0, null, null, null, 5000, error);
        // Each stage runs only if no earlier stage has recorded an error in the shared ErrorEx.
        if (error.getError() == null) {

            InputStream input = HttpUtils.getInputStream(connection,urlImage, error);
            if (input != null && error.getError() == null) {
                try {
                    res = Drawable.createFromStream(input, nomImage);
                } catch (OutOfMemoryError ex) {
                    error.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + ex.getMessage());
                } catch (Exception ex) {
                    error.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + ex.getMessage());
                }
            }

        }

        // Runs whether or not the download succeeded.
        connection.disconnect();

        return res;
    }

    // Round picture corners
    public static Bitmap arrodonirMarc(Bitmap bitmap) {
        final Bitmap res;

        if (bitmap != null) {
            // The result is a new ARGB_8888 bitmap of the same size, so the source bitmap is left
            // untouched and transparent corners are possible.
            res = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            res = null;
        }

        if (res != null) {
            final Canvas canvas = new Canvas(res);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = 12;

            paint.setAntiAlias(true);
            // Starts from a fully transparent canvas, so everything outside the rounded rectangle
            // stays clear.
            canvas.drawARGB(0, 0, 0, 0);
            // The rounded rectangle only serves as an opaque mask; its colour is replaced by the
            // bitmap drawn next.
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the mask is opaque, cutting the picture to
            // 12-pixel rounded corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }

        return res;
    }

    // Round the corners of a bitmap drawable
    public static Drawable arrodonirMarc(Context ctx, Drawable drawable) {
        Bitmap res;

        if (drawable != null) {
            // The drawable must be a BitmapDrawable; any other kind makes this cast throw a
            // ClassCastException.
            res = ((BitmapDrawable)drawable).getBitmap();
        } else {
            res = null;
        }

        if (res != null) {
            res = arrodonirMarc(res);

            if (res != null) {
                drawable = new BitmapDrawable(ctx.getResources(), res);
            }
        }

        // Returns the input unchanged when it is null or has no bitmap.
        return drawable;
    }

    public static void shareToSocialApps(Context context, String subject, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        // Shows the system chooser titled "Compartir" instead of sending straight to a default
        // app.
        context.startActivity(Intent.createChooser(sendIntent, "Compartir"));
    }

    // Draw text into canvas
    public static void drawText(String texte, float x, float y, int sSize, Canvas canvas, Paint.Align alineacio) {
        // A new opaque light-grey Paint is built on each call, so size and alignment never carry
        // over between calls.
        Paint scorePaint = new Paint();
        scorePaint.setARGB(255, 200, 200, 200);
        scorePaint.setTextAlign(alineacio);
        scorePaint.setTextSize(sSize);
        canvas.drawText(texte, x, y, scorePaint);
    }

    // Transform time in hundredths of a second to string
    public static String tempsAsString(int centesimes2, boolean mostrarCentesimes) {
        int dies, hores, minuts, segons, centesimes;

        // Example: 372512 gives 3725 seconds and 12 hundredths, then 62 minutes and 5 seconds,
        // then 1 hour and 2 minutes, so the result is "1h 2m 5s", or 1h 2m 5s followed by the
        // hundredths and a double quote when they are requested.
        segons = centesimes2 / 100;
        minuts = 0;
        hores = 0;
        dies = 0;
        centesimes = centesimes2 - segons * 100;

        if (segons >= 60) {
            minuts = segons / 60;
            segons = segons - minuts * 60;
        }
        if (minuts >= 60) {
            hores = minuts / 60;
            minuts = minuts - hores * 60;
        }
        if (hores >= 24) {
            dies = hores / 24;
            hores = hores - dies * 24;
        }

        String dies2 = NumberToString.toString(dies);
        String hores2 = NumberToString.toString(hores);
        String minuts2 = NumberToString.toString(minuts);
        String segons2 = NumberToString.toString(segons);
        String centesimes3 = NumberToString.toString(centesimes,2);

        String temps = "";
        // Leading units that are zero are dropped, but once a larger unit is shown, every smaller
        // one follows it, even when it is zero.
        if (dies > 0)
            temps = dies2 + "d " + hores2 + "h " + minuts2 + "m " + segons2 + "s";
        else if (hores > 0)
            temps = hores2 + "h " + minuts2 + "m " + segons2 + "s";
        else if (minuts > 0)
            temps = minuts2 + "m " + segons2 + "s";
        else
            temps = segons2 + "s";

        if (mostrarCentesimes) {
            temps = temps + " " + centesimes3 + "\"";
        }

        return temps;
    }
    //endregion
}
