/*
 * A view that loads button content through Promo on an io thread and delivers it on the main
 * thread. It then fades itself in and cycles the entries in a flipper at the content's timer
 * interval. start subscribes and stop unsubscribes, and a click on the overlay opens the promo
 * screen. Promo must be initialized before start or a click, because both call getInstance.
 */
package com.quarito.promo;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.FrameLayout;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class PromoButton extends FrameLayout
        implements View.OnClickListener, PromoCallback<Button> {

    AdapterViewFlipper flipper;
    View clickReceiver;
    Subscription        subscription;

    public PromoButton(Context context) {
        super(context);
        init();
    }

    public PromoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view, with clickReceiver as the view that gets clicks.
     */
    private void init() {
        inflate(getContext(), R.layout.promo_button, this);
        flipper = findViewById(R.id.promo_flipper);
        clickReceiver = findViewById(R.id.clickReceiver);
        clickReceiver.setOnClickListener(this);
    }

    /**
     * The adapter gets a copy of the button map's values, so entries follow the map's iteration
     * order. The timer is in seconds, so a timer of 5 gives a 5000 ms flip interval.
     */
    void initWith(Button button) {
        flipper.setAdapter(new PromoButtonAdapter(new ArrayList<>(button.getButtons().values())));
        flipper.setFlipInterval(button.getTimer() * 1000); // Needed in ms

        ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f)
                .setDuration(1000)
                .start();
        flipper.startFlipping();
    }

    /**
     * Each call stores a new subscription in the field, so stop cancels only the one from the
     * latest start.
     */
    public void start() {
        final Observable<Button> observable = Promo.getInstance()
                .button()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        subscription = observable.subscribe(new Action1<Button>() {
            @Override
            public void call(Button button) {
                PromoButton.this.onSuccess(button);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                PromoButton.this.onError(throwable);
            }
        });
    }

    /**
     * The subscription is null before the first start, and then there is nothing to cancel.
     */
    public void stop() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * A failed load is only logged, and the view keeps whatever it shows.
     */
    @Override
    public void onError(Throwable t) {
        L.e(PromoButton.class.getSimpleName(), "Error occured", t);
    }

    @Override
    public void onSuccess(Button result) {
        initWith(result);
    }

    @Override
    public void onClick(View v) {
        if (isClickable()) {
            Promo.getInstance().showScreen(getContext());
        }
    }

}
