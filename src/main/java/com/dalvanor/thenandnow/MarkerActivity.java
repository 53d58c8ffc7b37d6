/*
 * Hosts the marker editor for one image, whose URI string arrives as the thenImageUri extra.
 * onCreate loads that image and any saved marker data into MarkerEditorImageView, then wires the
 * background switch, mode radio group and width seek bar to it. onPause writes the view's current
 * data back to a cache file keyed by the URI. MarkerData is the serializable form that passes
 * between the view and that file.
 */
package com.dalvanor.thenandnow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MarkerActivity extends Activity {
    private MarkerEditorImageView imageView;
    private String dataPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker);

        imageView = findViewById(R.id.imageView);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        String thenImageUriString = getIntent().getStringExtra("thenImageUri");
        Bitmap bitmap = BitmapUtils.loadBitmap(this, Uri.parse(thenImageUriString));
        // finish() does not stop onCreate, so it returns here, and the caller gets a cancelled
        // result.
        if (bitmap == null) {
            finish();
            return;
        }
        // Set now, since finish() (the back button) hands on the result set before it.
        setResult(RESULT_OK, new Intent());

        // Marker data is kept per image URI in the cache dir; e.g. a URI whose hashCode is -42
        // maps to <cacheDir>/-42.marker.
        dataPath = MarkerData.genNameFromUri(this, thenImageUriString);
        // Null when no file exists yet or it cannot be read.
        MarkerData data = MarkerData.fromFile(dataPath);
        imageView.setData(bitmap, data);

        Switch drawBgSwitch = findViewById(R.id.bgSwitch);
        drawBgSwitch.setOnCheckedChangeListener((view, isDrawBg) -> imageView.setDrawBackground(isDrawBg));

        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioDraw) {
                imageView.setMode(MarkerEditorImageView.Mode.DRAW);
            } else if (checkedId == R.id.radioErase) {
                imageView.setMode(MarkerEditorImageView.Mode.ERASE);
            } else {
                imageView.setMode(MarkerEditorImageView.Mode.MOVE);
            }
        });
        // check() does nothing when radioDraw is already checked, so the mode is also set
        // directly.
        radioGroup.check(R.id.radioDraw);
        imageView.setMode(MarkerEditorImageView.Mode.DRAW);

        SeekBar seekBar = findViewById(R.id.lineWidthSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                imageView.setLineWidth(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The float width is truncated to the seek bar's int progress; when this changes the
        // progress, the listener writes that whole value back to the view.
        seekBar.setProgress((int) imageView.getLineWidth());
    }

    @Override
    public void onPause() {
        super.onPause();
        MarkerData data = imageView.getMarkerData();
        // Saving on every pause keeps edits when the activity is left.
        data.saveTo(dataPath);
    }

    /**
     * Serialized whole through FileUtils, so every Line in lines must be Serializable too.
     */
    public static class MarkerData implements Serializable {
        public float lineWidth;
        public int color;
        public final List<MarkerEditorImageView.Line> lines;

        public MarkerData(float lineWidth, int color, List<MarkerEditorImageView.Line> lines) {
            this.lineWidth = lineWidth;
            this.color = color;
            this.lines = lines;
        }

        public static String genNameFromUri(Context context, String thenImageUriString) {
            File dir = context.getCacheDir();
            // String.hashCode can be negative, which gives a file name with a leading minus.
            int code = thenImageUriString.hashCode();
            return dir.getPath() + File.separator + code + ".marker";
        }

        public static MarkerData fromFile(String path) {
            return (MarkerData)FileUtils.readFile(path);
        }

        public void saveTo(String path) {
            FileUtils.writeFile(path, this);
        }
    }
}
