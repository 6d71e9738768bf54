// Stand-in for the device's part, not the app's: a Robolectric shadow of
// MediaStore.Images.Media.getBitmap that decodes the picture as a device does. Robolectric's own
// answers every call with a blank bitmap. Registered for every run in robolectric.properties.
package shadows;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    /** The picture at url, read through the content resolver and decoded by BitmapFactory. */
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
