/*
 * Lets the user type text and pick an opacity, renders the text once as a white bitmap, and hands
 * both back through the static fields of Utils before finishing with RESULT_OK, so the caller
 * reads Utils.textBitmap and Utils.ealpha after that result. Blank input only shows a toast and
 * keeps the screen open.
 */
package com.raltania.magnifier.AppContent.Activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.raltania.magnifier.AppContent.Utilities.Utils;
import com.raltania.magnifier.R;

public class AddTextActivity extends AppCompatActivity {

    private EditText etText;
    private SeekBar sbOpacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        etText = (EditText) findViewById(R.id.et_text);
        sbOpacity = (SeekBar) findViewById(R.id.sb_opacity);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString();
                // Text made only of whitespace counts as empty, but the untrimmed text is what
                // gets drawn.
                if (TextUtils.isEmpty(text.trim())) {
                    Toast.makeText(AddTextActivity.this, "Please enter some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                Utils.textBitmap = textBitmap(text);
                // The raw SeekBar progress is stored; its range comes from the layout, not from
                // this code.
                Utils.ealpha = sbOpacity.getProgress();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private Bitmap textBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // 24 sp converted to pixels with scaledDensity, so the user's font scale also enlarges the
        // bitmap.
        paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // The bitmap is as wide as the measured text and as tall as ascent to descent; Math.max
        // keeps each side at least 1 because createBitmap rejects a zero size.
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so -ascent places the baseline that far down and the tallest glyphs
        // reach the top edge.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
