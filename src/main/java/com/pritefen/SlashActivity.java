/*
 * On creation, starts preloading the React component named "pritefen" and then launches
 * MainActivity.
 */
package com.pritefen;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.pritefen.preloadreact.ReactPreLoader;
import com.telbevik.meijia.partner.MainActivity;

public class SlashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloading runs before startActivity so React setup starts as early as possible, using
        // options built from this same activity.
        ReactPreLoader.preLoad(SlashActivity.this, "pritefen", ReactPreLoader.getReactOptions(this));
        startActivity(new Intent(SlashActivity.this,MainActivity.class));

    }
}
