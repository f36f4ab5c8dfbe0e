package com.squareup.picasso;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class w_2 extends v_2 {
  private final Context a;

  w_2(Context context) {
    this.a = context;
  }

  @Override public boolean c(t_2 data) {
    // A non-zero e is accepted whatever the URI scheme is; otherwise only android.resource URIs
    // are handled here.
    if (data.e != 0) {
      return true;
    }
    return "android.resource".equals(
        data.d.getScheme());
  }

  @Override public v_2.a_2 f(t_2 data, int networkPolicy) throws FileNotFoundException {
    Resources res = A_2.m(a, data);
    int id = A_2.l(res, data);
    Bitmap bitmap = j(res, id, data);
    return new v_2.a_2(bitmap, Picasso.LoadedFrom.DISK);
  }

  /**
   * Decodes the resource; when a sample size is needed, the bounds are read first.
   */
  private static Bitmap j(Resources resources, int id, t_2 data) {
    final BitmapFactory.Options options = v_2.d(data);
    // Bounds are read first only when a sample size is needed; that pass fills the options so the
    // final decode is scaled, and it must come before the second decode.
    if (v_2.g(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      v_2.b(data.h, data.i, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
