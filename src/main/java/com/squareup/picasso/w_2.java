package com.squareup.picasso;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class w_2 extends RequestHandler {
  private final Context a;

  w_2(Context context) {
    this.a = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    // A non-zero resourceId is accepted whatever the URI scheme is; otherwise only android.resource URIs
    // are handled here.
    if (data.resourceId != 0) {
      return true;
    }
    return "android.resource".equals(
        data.uri.getScheme());
  }

  @Override public RequestHandler.Result load(Request data, int networkPolicy) throws FileNotFoundException {
    Resources res = Utils.getResources(a, data);
    int id = Utils.getResourceId(res, data);
    Bitmap bitmap = j(res, id, data);
    return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
  }

  /**
   * Decodes the resource; when a sample size is needed, the bounds are read first.
   */
  private static Bitmap j(Resources resources, int id, Request data) {
    final BitmapFactory.Options options = RequestHandler.createBitmapOptions(data);
    // Bounds are read first only when a sample size is needed; that pass fills the options so the
    // final decode is scaled, and it must come before the second decode.
    if (RequestHandler.requiresInSampleSize(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
