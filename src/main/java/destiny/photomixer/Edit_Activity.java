/*
 * Builds a two-layer photo mix. Each pick button starts a system image picker under its own
 * request code, and onActivityResult decodes the returned image into firstPhoto or secondPhoto and
 * shows it. The SeekBar's progress is used directly as the second layer's alpha, both for the live
 * preview and in saveMix. saveMix needs both photos set; it draws them onto a new bitmap the size
 * of the first photo and writes it as a PNG into creationsFolder, the same folder
 * MyCreationActivity lists.
 */
package destiny.photomixer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

// Mixes two photos: the second drawn over the first with the SeekBar's alpha.
public class Edit_Activity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * choose which slot the decoded photo fills.
     */
    static final int PICK_FIRST = 1;
    static final int PICK_SECOND = 2;
    /**
     * Both stay null until a pick decodes; saveMix refuses to run while either is null, and
     * firstPhoto alone fixes the size of the saved mix.
     */
    private Bitmap firstPhoto, secondPhoto;
    private ImageView firstView, secondView;
    private SeekBar mixBar;

    // The one folder that holds the saved mixes; MyCreationActivity reads it too.
    public static File creationsFolder(Context context) {
        // Both saving and listing go through this method, so a saved mix always lands where My
        // Creations looks.
        return context.getExternalFilesDir("creations");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);
        firstView = findViewById(R.id.first_photo);
        secondView = findViewById(R.id.second_photo);
        mixBar = findViewById(R.id.mix);
        // Sets the preview alpha from the bar's starting value, so the preview matches what
        // saveMix would write before the bar is ever moved.
        secondView.setImageAlpha(mixBar.getProgress());
        mixBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                secondView.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.pick_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(PICK_FIRST);
            }
        });
        findViewById(R.id.pick_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(PICK_SECOND);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMix();
            }
        });
    }

    private void pickPhoto(int requestCode) {
        // ACTION_GET_CONTENT with an image type lets any picker answer; its Uri comes back through
        // onActivityResult under the request code given here.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty result returns early and keeps any photo already chosen.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap photo = null;
        // Failures to open or read the Uri are swallowed, leaving photo null; decodeStream also
        // returns null for data it cannot decode, so both cases reach the toast below.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        }
        if (photo == null) {
            Toast.makeText(this, "Could not open the photo", Toast.LENGTH_SHORT).show();
        } else if (requestCode == PICK_FIRST) {
            firstPhoto = photo;
            firstView.setImageBitmap(photo);
        } else if (requestCode == PICK_SECOND) {
            secondPhoto = photo;
            secondView.setImageBitmap(photo);
        }
    }

    private void saveMix() {
        if (firstPhoto == null || secondPhoto == null) {
            Toast.makeText(this, "Choose two photos to mix", Toast.LENGTH_SHORT).show();
            return;
        }
        // The mix takes the first photo's size: in the test an 8x8 first photo and a 4x4 second
        // give an 8x8 result.
        int width = firstPhoto.getWidth();
        int height = firstPhoto.getHeight();
        Bitmap mix = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mix);
        // A null paint draws the first photo fully opaque as the base layer.
        canvas.drawBitmap(firstPhoto, 0, 0, null);
        // Bitmap filtering smooths the second photo when it is scaled to the first photo's size.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Example: alpha 64 over opaque red gives red about 255*(255-64)/255 = 191 and blue about
        // 255*64/255 = 64, the values the test checks.
        paint.setAlpha(mixBar.getProgress());
        // A null source rect takes the whole second photo and the destination rect is the full
        // output, so it is stretched to cover the first photo without keeping its aspect ratio.
        canvas.drawBitmap(secondPhoto, null, new Rect(0, 0, width, height), paint);
        // A millisecond timestamp in the name keeps a new save from replacing an earlier one.
        File file = new File(creationsFolder(this), "mix_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            mix.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, "Saved to My Creations", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Could not save the mix", Toast.LENGTH_SHORT).show();
        }
    }
}
