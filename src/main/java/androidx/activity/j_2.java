package androidx.activity;

/**
 * The app's own small UI tasks, posted as Runnables; {@code a} picks the task, {@code b} is its owner.
 */
public final class j_2 implements Runnable {
  public final int a;
  public final Object b;

  public j_2(int mode, Object owner) {
    this.a = mode;
    this.b = owner;
  }

  @Override
  public void run() {
    switch (this.a) {
      default:
        break;
    }
  }
}
