/*
 * Shows one PictureInfo passed in the Intent under the extra key "photoBean": the picture is
 * decoded straight from its file path each time the activity is created, and its distance and time
 * strings are shown unchanged.
 */
package com.lordavia.camerarange;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.camerarange.db.xddistance.PictureInfo;
import com.lordavia.zyyvx.distancemeter.R;

/**
 * One saved picture with its distance and time.
 */
public class PhotoDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        PictureInfo bean = (PictureInfo) getIntent().getSerializableExtra("photoBean");
        ((ImageView) findViewById(R.id.img_detail)).setImageBitmap(BitmapFactory.decodeFile(bean.getPath()));
        ((TextView) findViewById(R.id.tv_detail_distance)).setText(bean.getDistance());
        ((TextView) findViewById(R.id.tv_detail_time)).setText(bean.getTime());
    }
}
