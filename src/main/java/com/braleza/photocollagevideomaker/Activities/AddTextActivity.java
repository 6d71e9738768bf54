/*
 * Collects a line of text and, on Done, draws it into a bitmap that is published through the
 * static textBitmap before the activity closes with RESULT_OK. The result carries no data, so the
 * caller must read textBitmap once the result arrives. Blank input shows a toast and keeps the
 * screen open.
 */
package com.braleza.photocollagevideomaker.Activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braleza.photocollagevideomaker.R;

/**
 * Renders the typed text, centred and large, into a transparent frame-sized bitmap that the
 * video maker lays over the preview.
 */
public class AddTextActivity extends AppCompatActivity {

    /**
     * Holds the last rendered picture until the next Done replaces it; it is static so it outlives
     * this activity.
     */
    public static Bitmap textBitmap;
    private EditText textEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);

        textEdit = (EditText) findViewById(R.id.edtText);
        TextView doneButton = (TextView) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textEdit.getText().toString().trim();
                // The text was trimmed first, so input of only spaces counts as empty too.
                if (text.length() == 0) {
                    Toast.makeText(AddTextActivity.this, "Enter Text..", Toast.LENGTH_SHORT).show();
                } else {
                    textBitmap = renderText(text);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private Bitmap renderText(String text) {
        int size = 640;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(80);
        // Long texts are shrunk to fit the frame's width.
        float width = paint.measureText(text);
        // 20 pixels are kept free on each side. For example, text 900 pixels wide at size 80 gets
        // size 80 * 600 / 900, about 53.3, which makes it 600 wide.
        if (width > size - 40) {
            paint.setTextSize(80 * (size - 40) / width);
        }
        // ascent is negative, so the baseline moves down by half the glyph height and the text's
        // middle lands on the frame's middle (320).
        float y = size / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, size / 2, y, paint);
        return bitmap;
    }
}
