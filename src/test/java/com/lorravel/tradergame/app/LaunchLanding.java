package com.lorravel.tradergame.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app, with Robolectric as the host: launches the launcher
 * activity in landscape and writes a picture of its screen to target/landing.png. Not a test;
 * the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class LaunchLanding {

    @Test
    public void launch() throws Exception {
        View screen = Robolectric.setupActivity(Landing.class).getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/landing.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
