/*
 * Shows the first-run welcome screen. It sets the background, starts an animated vector image, and
 * on tapping the start button records through PreferenceManager that the first launch is over
 * before opening MainContentActivity and finishing.
 */
package tr.com.pelvedor.mobilesecurity;

import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DrawableUtils;
import unnamed.PreferenceManager;

public class GetStarted extends AppCompatActivity {
    public Button btnStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        btnStart = (Button)findViewById(R.id.get_started_button);

        ImageView imageView = (ImageView) findViewById(R.id.get_started_image);
        RelativeLayout constraintLayout = (RelativeLayout) findViewById(R.id.get_started_layout);

        constraintLayout.setBackground(DrawableUtils.getDrawable(getApplicationContext(), R.drawable.get_started_background));
        // The cast requires get_started_animation to load as an AnimatedVectorDrawable; any other
        // drawable type throws ClassCastException here.
        AnimatedVectorDrawable animatedVectorDrawable =
                (AnimatedVectorDrawable) getDrawable(R.drawable.get_started_animation);
        imageView.setImageDrawable(animatedVectorDrawable);
        // start() runs after the drawable is attached to the ImageView.
        animatedVectorDrawable.start(); // Start the animation here.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getInstance().setFirstLaunch(false);
                // save() follows the setter so the cleared first-launch flag is written out before
                // this screen goes away.
                PreferenceManager.getInstance().save();
                Intent mainContentIntent = new Intent(GetStarted.this, MainContentActivity.class);
                startActivity(mainContentIntent);
                // Finishing removes the welcome screen from the back stack, so back from the main
                // screen doesn't return to it.
                finish();
            }
        });
    }
}
