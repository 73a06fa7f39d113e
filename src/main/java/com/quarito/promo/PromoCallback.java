/*
 * Success and error callbacks that PromoButton implements for button loading.
 */
package com.quarito.promo;

interface PromoCallback<T> {

  void onError(Throwable t);

  void onSuccess(T result);
}
