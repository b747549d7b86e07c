/*
 * Writes a small PNG into the app's cache images folder and reads it back through the image
 * content provider. The test checks the MIME type and that the bytes match exactly.
 */
package hr.fenmera.adeopos.jobs.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The financial app reads an image the POS saved, through the POS's image provider. */
@RunWith(RobolectricTestRunner.class)
public class ImageProviderTest {

    @Test
    public void financialAppReadsSavedImage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Any valid PNG serves; an 8×8 blank bitmap is enough to compare bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File images = new File(app.getCacheDir(), "images");
        // mkdirs returns false if the folder already exists; the write below fails if it could not
        // be made.
        images.mkdirs();
        Files.write(new File(images, "logo.png").toPath(), png.toByteArray());

        // The authority names the provider, and the path names the file inside the images folder.
        Uri uri = Uri.parse("content://hr.fenmera.adeopos.provider.imageprovider/logo.png");
        assertEquals("image/png", app.getContentResolver().getType(uri));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Byte equality shows the provider streams the file unchanged.
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }
    }
}
