package androidx.emoji2.text;

import com.squareup.picasso.Picasso;

import java.io.File;

import net.quarerio.MainActivity;

/**
 * The app's own UI task on the main screen; {@code a} picks it. 3 loads a downloaded theme: its
 * background into bgImage and its display into dispBg, as MainServiceRunnable 9 does for the
 * monochrome theme.
 */
public final class j_2 implements Runnable {
  public final int a;
  public final MainActivity b;
  public final File c;
  public final File d;

  public j_2(MainActivity activity, File bg, File disp, int mode) {
    this.a = mode;
    this.b = activity;
    this.c = bg;
    this.d = disp;
  }

  @Override
  public void run() {
    switch (this.a) {
      case 3:
        try {
          Picasso.get().load(this.c).noFade().into(this.b.bgImage);
          Picasso.get().load(this.d).noFade().into(this.b.dispBg);
        } catch (Exception e) {
        }
        break;
    }
  }
}
