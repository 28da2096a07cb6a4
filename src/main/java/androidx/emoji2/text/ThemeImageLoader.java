package androidx.emoji2.text;

import com.squareup.picasso.Picasso;

import java.io.File;

import net.quarerio.MainActivity;

/**
 * The app's own UI task on the main screen; {@code mode} picks it. LOAD_THEME loads a downloaded
 * theme: its background into bgImage and its display into dispBg, as MainServiceRunnable 9 does for
 * the monochrome theme.
 */
public final class ThemeImageLoader implements Runnable {
  public static final int LOAD_THEME = 3;
  public final int mode;
  public final MainActivity activity;
  public final File background;
  public final File display;

  public ThemeImageLoader(MainActivity activity, File bg, File disp, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.background = bg;
    this.display = disp;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case LOAD_THEME:
        try {
          // Picasso's into() throws off the main thread, and the catch would hide that and leave
          // the old images. noFade shows the theme at once.
          Picasso.get().load(this.background).noFade().into(this.activity.bgImage);
          // If the background load throws, the display is not loaded either.
          Picasso.get().load(this.display).noFade().into(this.activity.dispBg);
        } catch (Exception e) {
        }
        break;
    }
  }
}
