/*
 * Shows the promo screen. It puts up a progress dialog and asks a headless request fragment, found
 * by tag, for the screen. When the screen arrives, it fills a horizontal snapping slider with an
 * auto-scrolling carousel and two icon grids, fades in the content and records an impression. On a
 * load error it shows a toast and closes. The lifecycle methods pause, resume and destroy the
 * carousel and pause the slider adapter once they exist.
 */
package com.quarito.promo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Toast;

public final class PromoScreenActivity extends AppCompatActivity
        implements View.OnClickListener, RequestProcessingFragment.ScreenResultsCallback {

    RequestProcessingFragment requestExecutor;
    SliderAdapter adapter;
    @Nullable
    CarouselContainer carouselContainer;

    SnappingRecyclerView slider;
    PromoGridLayout gridOfFoxSheep, gridOfBubl;

    ProgressDialog progressDialog;
    View scrollRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity);
        injectViews();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_loading));
        progressDialog.show();

        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first means at most one is added to this fragment
        // manager. executePendingTransactions makes the add complete before requestScreen runs.
        requestExecutor = (RequestProcessingFragment) fm.findFragmentByTag(RequestProcessingFragment.TAG);

        if (requestExecutor == null) {
            requestExecutor = new RequestProcessingFragment();
            fm.beginTransaction()
                    .add(requestExecutor, RequestProcessingFragment.TAG)
                    .commit();
            fm.executePendingTransactions();
        }
        requestExecutor.requestScreen();
    }

    private void injectViews() {
        findViewById(R.id.back).setOnClickListener(this);

        slider = findViewById(R.id.slider_recycler);
        slider.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gridOfFoxSheep = findViewById(R.id.grid_of_foxnship);
        gridOfBubl = findViewById(R.id.grid_of_bubl);
        scrollRoot = findViewById(R.id.scrollRoot);
        // The content starts transparent and fades to full opacity over 1500 ms once the screen
        // loads.
        scrollRoot.setAlpha(0);
    }

    @Override
    public void onScreenLoaded(Screen screen) {
        adapter = new SliderAdapter(this, screen.getSlider(), screen.getSliderOrder());
        slider.setAdapter(adapter);
        slider.setSnapEnabled(true);
        slider.addItemDecoration(SpacesItemDecoration.newHorizontalSpaceDecor(getResources().getDimensionPixelOffset(R.dimen.spacing_default)));

        carouselContainer = new CarouselContainer(slider, adapter.getItemCount());
        adapter.setVideoPlaybackListener(carouselContainer);

        // The post runs after the slider has laid out the scrolled position, so center and start
        // act on it.
        slider.scrollToPosition(200);
        slider.post(new Runnable() {
            @Override
            public void run() {
                slider.center();
                slider.setVisibility(View.VISIBLE);
                carouselContainer.start();
            }
        });

        // An order array may be null, and the grid then falls back to map order.
        gridOfFoxSheep.init(this, screen.getIcons(), screen.getIconOrder());
        gridOfBubl.init(this, screen.getPartnerIcons(), screen.getPartnersIconOrder());
        scrollRoot.animate().alpha(1).setDuration(1500).start();
        progressDialog.dismiss();
        // An impression is sent only after a successful load, once the content is shown.
        Promo.getInstance().impression();
    }

    /**
     * The adapter and carousel are null until the screen loads.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
        if (carouselContainer != null) {
            carouselContainer.pauseScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (carouselContainer != null) {
            carouselContainer.resumeScroll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (carouselContainer != null) {
            carouselContainer.destroy();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    public void onScreenLoadingError(Throwable t) {
        Toast.makeText(this, getString(R.string.indefinite_error), Toast.LENGTH_SHORT).show();
        // The activity closes only when the progress dialog was still up.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            finish();
        }
    }
}
