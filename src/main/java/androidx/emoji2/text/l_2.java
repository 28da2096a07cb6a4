package androidx.emoji2.text;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The app's HTTP callback: {@code a} picks the request it answers, {@code b} is the listener that sent it.
 */
public final class l_2 implements Callback {
  public final int a;
  public final Object b;

  public l_2(int mode, Object owner) {
    this.a = mode;
    this.b = owner;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    switch (this.a) {
      default:
        break;
    }
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    switch (this.a) {
      default:
        break;
    }
  }
}
