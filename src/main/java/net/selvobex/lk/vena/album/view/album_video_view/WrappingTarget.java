/*
 * Decorates a Glide Target by forwarding each call (request handling, sizing, load callbacks and
 * lifecycle) to a wrapped target unchanged, so a subclass can override only the callbacks it wants
 * to change.
 */
package net.selvobex.lk.vena.album.view.album_video_view;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public class WrappingTarget<Z> implements Target<Z> {

  /**
   * The delegate that receives every Target call. It is set once in the constructor and, being
   * protected, is reachable from subclasses that intercept a callback and then pass it on.
   */
  protected final Target<Z> target;

  public WrappingTarget(Target<Z> target) {
    this.target = target;
  }

  @Override public Request getRequest() {
    return target.getRequest();
  }

  @Override public void getSize(SizeReadyCallback cb) {
    target.getSize(cb);
  }

  @Override public void onDestroy() {
    target.onDestroy();
  }

  @Override public void onLoadCleared(Drawable placeholder) {
    target.onLoadCleared(placeholder);
  }

  @Override public void onLoadFailed(Exception e, Drawable placeholder) {
    target.onLoadFailed(e, placeholder);
  }

  @Override public void onLoadStarted(Drawable placeholder) {
    target.onLoadStarted(placeholder);
  }

  @Override public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
    target.onResourceReady(resource, animation);
  }

  @Override public void onStart() {
    target.onStart();
  }

  @Override public void onStop() {
    target.onStop();
  }

  @Override public void setRequest(Request request) {
    target.setRequest(request);
  }
}
