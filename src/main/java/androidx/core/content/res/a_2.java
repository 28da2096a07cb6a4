package androidx.core.content.res;

/**
 * The app's own UI tasks that carry a text (a URL or a message); {@code b} picks the task.
 */
public final class a_2 implements Runnable {
  public final Object a;
  public final int b;
  public final String c;

  public a_2(Object owner, int mode, String text) {
    this.a = owner;
    this.b = mode;
    this.c = text;
  }

  @Override
  public void run() {
    switch (this.b) {
      default:
        break;
    }
  }
}
