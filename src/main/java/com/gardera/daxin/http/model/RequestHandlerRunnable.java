/*
 * Wraps a RequestHandler and an index so that one of its static helpers can run later as a
 * Runnable; run picks the helper by index and passes the handler to it.
 */
package com.gardera.daxin.http.model;

/**
 * Runs one of the RequestHandler actions, chosen by index.
 */
public final class RequestHandlerRunnable implements Runnable {
  private final int index;
  private final RequestHandler handler;

  public RequestHandlerRunnable(RequestHandler handler, int index) {
    this.index = index;
    this.handler = handler;
  }

  @Override
  public final void run() {
    switch(this.index) {
      case 0:
        RequestHandler.i(this.handler);
        break;
      case 1:
        RequestHandler.g(this.handler);
        break;
      case 2:
        RequestHandler.a(this.handler);
        break;
      case 3:
        RequestHandler.e(this.handler);
        break;
      case 4:
        RequestHandler.b(this.handler);
        break;
      // Any index outside 0 to 4, negative values included, lands here.
      default:
        RequestHandler.f(this.handler);
        break;
    }
  }
}
