/*
 * Loads the promo screen on a background thread and hands the result, or the failure, to whichever
 * activity is attached at that moment. The fragment is retained across configuration changes, so
 * the observable built in onCreate, the running subscription and the last loaded screen all
 * outlive the activity, while onAttach and onDetach swap the callback. An activity calls
 * requestScreen once attached: if a screen is already stored and a callback is attached, the
 * screen is handed over at once; otherwise a load starts. onDestroy cancels a load still running.
 */
package com.quarito.promo;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class RequestProcessingFragment extends Fragment {
    /**
     * Must be implemented by the host activity; onAttach rejects any other activity.
     */
    interface ScreenResultsCallback {
        void onScreenLoaded(Screen screen);

        void onScreenLoadingError(Throwable t);
    }

    @Nullable
    private ScreenResultsCallback screenResultsCallback;

    /**
     * Built once in onCreate: the screen request runs on the io scheduler and its results are
     * delivered on the main thread.
     */
    Observable<Screen> screenObservable;

    @Nullable
    private Screen screen;

    Subscription screenSubscription;

    public static final String TAG = RequestProcessingFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps this instance, its fields and the subscription through rotation, so
        // onCreate and onDestroy run once for the fragment's life, not once for each activity.
        setRetainInstance(true);
        screenObservable = Promo.getInstance().screen()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(screenSubscription != null && !screenSubscription.isUnsubscribed()) {
            screenSubscription.unsubscribe();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof ScreenResultsCallback) {
            screenResultsCallback = (ScreenResultsCallback)activity;
        } else {
            // Attaching to an activity without the callback fails at once instead of dropping
            // results silently later.
            throw new IllegalStateException("Should be attached only to activity implementing ResultsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so a result arriving while no activity is attached goes to no destroyed
        // activity; it is still stored in screen.
        screenResultsCallback = null;
    }

    void requestScreen() {
        // A load still running, as after a rotation while loading, delivers to the activity
        // attached now, so no second one starts.
        if (screenSubscription != null && !screenSubscription.isUnsubscribed()) {
            return;
        }
        // A load starts when nothing is stored yet or no activity is attached; the stored screen
        // is handed over directly only when both are present.
        if (screen == null || screenResultsCallback == null) {
            screenSubscription = screenObservable
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The activity learns of failures here; the error action given to
                            // subscribe below only logs.
                            if(screenResultsCallback != null) {
                                screenResultsCallback.onScreenLoadingError(throwable);
                            }
                        }
                    })
                    .subscribe(new Action1<Screen>() {
                        @Override
                        public void call(Screen loadedScreen) {
                            // Stored before the callback runs, so a later requestScreen, after a
                            // rotation, can hand over this screen without loading again.
                            screen = loadedScreen;

                            if(screenResultsCallback != null) {
                                screenResultsCallback.onScreenLoaded(loadedScreen);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            L.e("Errore", throwable);
                        }
                    });
        } else {
            screenResultsCallback.onScreenLoaded(screen);
        }
    }
}
