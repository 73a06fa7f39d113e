/*
 * Holds one process-wide promo client. It fetches screen and button content from a REST endpoint,
 * caches that content, and posts impression and click tracking. init builds the singleton, and
 * getInstance throws until it has run. screen() and button() first run a hello request when no
 * uuid is stored. They then fetch the content and fall back to the stored copy when the request
 * fails or returns an error map. Last, they merge in a separately fetched order, whose failure
 * leaves the content unchanged. The static api field is shared by every instance and is replaced
 * on each rebuildApi, so the latest constructor or endpoint change decides which adapter all
 * instances use.
 */
package com.quarito.promo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class Promo {

  /**
   * These are the path segment values for PromoApi calls; apiVersion starts at VERSION_2_2.
   */
  static final String VERSION_2_2 = "v2.2";
  static final String VERSION_2_3 = "v2.3";

  /**
   * Set by init and cleared by clearInstance; getInstance hands out whichever instance was built
   * last.
   */
  private static Promo instance;
  private static PromoApi api;

  private final Application context;
  private final String appId;
  private final Client client;

  /**
   * Every request method reads these fields when it builds its call, so a change applies to the
   * next request without a rebuild.
   */
  private String          languageCode = "en";
  private String          platform = "android";
  private String          apiVersion = VERSION_2_2;
  private String          apiEndpoint = "https://promo.vendor.example";

  TrackingApi       trackingApi;
  AdSettings        settings;
  StorageManager    storageManager;
  ErrorReporterImpl errorReporterImpl;

  public Promo(Application context, String appId, Client client) {
    this.context = context;
    this.appId = appId;
    this.client = client;
    settings = AdSettings.getInstance(context);
    storageManager = new StorageManager(context);
    errorReporterImpl = new ErrorReporterImpl();

    // Runs after client is assigned, since the adapter is built with that client. It also builds
    // trackingApi, which setApiEndpoint rebuilds with the api; setApiVersion does not change it.
    rebuildApi();
  }

  /**
   * The public entry always uses an OkClient. Calling it again replaces the instance and, through
   * the constructor, the shared api as well.
   */
  public static synchronized void init(Application context, String appId) {
    instance = new Promo(context, appId, getDefaultClient());
  }

  /**
   * This package-private overload accepts any Client, for example one used in tests, and returns
   * the new instance.
   */
  static synchronized Promo init(Application context, String appId, Client client) {
    instance = new Promo(context, appId, client);
    return instance;
  }

  public static synchronized Promo getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Not initialized");
    }

    return instance;
  }

  private static Client getDefaultClient() {
    return new OkClient();
  }

  /**
   * After this, getInstance throws, and api stays null until another Promo is constructed.
   */
  static synchronized void clearInstance() {
    api = null;
    instance = null;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  void setPlatform(String platform) {
    this.platform = platform;
  }

  String getApiVersion() {
    return apiVersion;
  }

  /**
   * Applies only to PromoApi calls made afterwards, since each request reads apiVersion when it is
   * built.
   */
  void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  public String getApiEndpoint() {
    return apiEndpoint;
  }

  public void setApiEndpoint(String apiEndpoint) {
    this.apiEndpoint = apiEndpoint;
    rebuildApi();
  }

  /**
   * The adapter's log level is chosen only inside rebuildApi, so toggling logging after
   * construction changes the request logging only after the next setApiEndpoint.
   */
  public void setLogEnabled(boolean enabled) {
    L.setLogEnabled(enabled);
  }

  /**
   * PlistConverter turns each response into the HashMap that PromoApi methods emit, and the
   * adapter sends requests through the injected client.
   */
  private void rebuildApi() {
    RestAdapter adapter = new RestAdapter.Builder()
            .setEndpoint(apiEndpoint)
            .setConverter(new PlistConverter())
            .setClient(client)
            .setLogLevel(L.isLoggingEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
            .build();
    api = adapter.create(PromoApi.class);
    trackingApi = new TrackingApi(apiEndpoint, apiVersion);
  }

  /**
   * Both trackClick and impression check this flag first; it defaults to true.
   */
  private boolean isTrackingEnabled = true;

  /**
   * The parameter appId is the app that was clicked and shadows the field, so this.appId is needed
   * to name the host app. The result is only logged.
   */
  void trackClick(String appId, ClickSource clickSource) {
    if (!isTrackingEnabled) return;
    trackingApi.click(new ClickPostBody(
            this.appId, "",
            settings.getUuid(),
            settings.getScreenVersion(),
            appId,
            clickSource.toString().toLowerCase())).subscribe(new Action1<Boolean>() {
      @Override
      public void call(Boolean isSuccess) {
        L.e("Click result is " + (isSuccess ? "success" : "failure"));
      }
    });
  }

  /**
   * Records one impression for the host app, including the current platform and language.
   */
  void impression() {
    if (!isTrackingEnabled) return;
    trackingApi.impression(new ImpressionPostBody(appId, "",
            settings.getUuid(),
            settings.getScreenVersion(),
            platform,
            languageCode
    )).subscribe(new Action1<Boolean>() {
      @Override
      public void call(Boolean isSuccess) {
        L.e("Impression result is " + (isSuccess ? "success" : "failure"));
      }
    });
  }

  public void showScreen(Context context) {
    context.startActivity(new Intent(context, PromoScreenActivity.class));
  }

  public void setTrackingEnabled(boolean isEnabled) {
    this.isTrackingEnabled = isEnabled;
  }

  public void setErrorReporter(@NonNull ErrorReporter errorReporter) {
    errorReporterImpl.setActualReporter(errorReporter);
  }

  @NonNull
  ErrorReporter getReporter() {
    return errorReporterImpl;
  }

  /**
   * Sends the stored screen version as the version query, so the server sees which content the
   * device last kept.
   */
  Observable<HashMap> apiScreenRequest() {
    return api.screen(apiVersion, appId, "", settings.getUuid(), settings.getScreenVersion(), platform, languageCode);
  }

  /**
   * Converts the raw order map into a ScreenOrder built with the application context.
   */
  Observable<ScreenOrder> apiScreenOrderRequest() {
    return api.screenOrder(apiVersion, appId, "", settings.getUuid(), settings.getScreenVersion(), platform, languageCode)
            .map(new Func1<HashMap, ScreenOrder>() {
              @Override
              public ScreenOrder call(HashMap hashMap) {
                return new ScreenOrder(context, hashMap);
              }
            });
  }

  /**
   * Button requests send the stored button version, not the screen version.
   */
  Observable<HashMap> apiButtonRequest() {
    return api.button(apiVersion, appId, "", settings.getUuid(), settings.getButtonVersion(), platform, languageCode);
  }

  Observable<ButtonOrder> apiButtonOrderRequest() {
    return api.buttonOrder(apiVersion, appId, "", settings.getUuid(), settings.getButtonVersion(), platform, languageCode)
            .map(new Func1<HashMap, ButtonOrder>() {
              @Override
              public ButtonOrder call(HashMap hashMap) {
                return new ButtonOrder(context, hashMap);
              }
            });
  }

  /**
   * A reply whose success is false becomes an error. Otherwise the returned uuid is stored in
   * settings, where later requests read it.
   */
  Observable<HelloResponse> apiHelloRequest() {
    return api.hello(apiVersion)
            .flatMap(new Func1<HashMap, Observable<HelloResponse>>() {
              @Override
              public Observable<HelloResponse> call(HashMap helloResponse) {
                HelloResponse response = new HelloResponse(helloResponse);
                if (!response.success) {
                  return Observable.error(new Exception("Could not perform hello-init"));
                } else {
                  settings.setUuid(response.uuid);
                  return Observable.just(response);
                }
              }
            });
  }

  /**
   * defer is needed because apiScreenRequest reads the uuid when it is called. Without defer, a
   * first run would read the uuid before hello had stored it.
   */
  Observable<Screen> screen() {
    final Observable<Screen> deferredRequest =
            Observable.defer(new Func0<Observable<Screen>>() {
              @Override
              public Observable<Screen> call() {
                return apiScreenRequest()
                        .onErrorReturn(new Func1<Throwable, HashMap>() {
                          @Override
                          public HashMap call(Throwable throwable) {
                            return null;
                          }
                        })
                        .flatMap(new Func1<HashMap, Observable<Screen>>() {
                          @Override
                          public Observable<Screen> call(HashMap hashMap) {
                            return readScreen(hashMap);
                          }
                        })
                        .flatMap(new Func1<Screen, Observable<Screen>>() {
                          @Override
                          public Observable<Screen> call(Screen screen) {
                            return loadAndApplyFilteredOrder(screen);
                          }
                        })
                        .doOnError(new Action1<Throwable>() {
                          @Override
                          public void call(Throwable throwable) {
                            errorReporterImpl.report(throwable);
                          }
                        });
              }
            });
    // hasUuid is checked when screen() is called, not at subscription, so a reused observable
    // keeps that choice.
    return settings.hasUuid() ? deferredRequest : apiHelloRequest().flatMap(new Func1<HelloResponse, Observable<Screen>>() {
      @Override
      public Observable<Screen> call(HelloResponse helloResponse) {
        return deferredRequest;
      }
    });
  }

  /**
   * A fresh map that is not an error response is parsed, saved and used; null or an error map
   * reads the cache instead. For example, offline with a cached screen, the cached copy is
   * emitted. Either way its version is stored, so the next request sends that version.
   */
  private Observable<Screen> readScreen(@Nullable HashMap source) {
    Screen screen;
    if (source != null && !ErrorResponse.isErrorResponse(source)) {
      screen = new Screen(context, source);
      storageManager.saveScreen(screen);
    } else {
      screen = storageManager.readScreen();
    }

    if (screen == null) {
      return Observable.error(new Exception("Tried to read screen from cache, but null was returned"));
    } else {
      settings.setScreenVersion(screen.getVersion());
      return Observable.just(screen);
    }
  }

  /**
   * zip pairs the screen with its order, and setOrder changes the same Screen object. Any order
   * failure resumes with the screen as it was.
   */
  private Observable<Screen> loadAndApplyFilteredOrder(final Screen screen) {
    return Observable.zip(Observable.just(screen),
            apiScreenOrderRequest(),
            new Func2<Screen, ScreenOrder, Screen>() {
              @Override
              public Screen call(Screen screen, ScreenOrder screenOrder) {
                screen.setOrder(screenOrder);

                return screen;
              }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<? extends Screen>>() {
              @Override
              public Observable<? extends Screen> call(Throwable throwable) {
                return Observable.just(screen);
              }
            });
  }

  /**
   * Follows the same path as screen(): optional hello, a deferred request, cache fallback, order
   * merge and error reporting.
   */
  Observable<Button> button() {
    final Observable<Button> deferredRequest = Observable.defer(new Func0<Observable<Button>>() {
      @Override
      public Observable<Button> call() {
        return apiButtonRequest()
                .onErrorReturn(new Func1<Throwable, HashMap>() {
                  @Override
                  public HashMap call(Throwable throwable) {
                    return null;
                  }
                })
                .flatMap(new Func1<HashMap, Observable<Button>>() {
                  @Override
                  public Observable<Button> call(HashMap hashMap) {
                    return readButton(hashMap);
                  }
                })
                .flatMap(new Func1<Button, Observable<Button>>() {
                  @Override
                  public Observable<Button> call(Button button) {
                    return Observable.just(button);
                  }
                })
                .flatMap(new Func1<Button, Observable<Button>>() {
                  @Override
                  public Observable<Button> call(Button button) {
                    return loadAndApplyFilteredOrder(button);
                  }
                })
                .doOnError(new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                    errorReporterImpl.report(throwable);
                  }
                });
      }
    });

    // As in screen(), whether to run hello is decided when button() is called.
    return settings.hasUuid() ? deferredRequest : apiHelloRequest()
            .flatMap(new Func1<HelloResponse, Observable<Button>>() {
              @Override
              public Observable<Button> call(HelloResponse helloResponse) {
                return deferredRequest;
              }
            });
  }

  /**
   * A failed order request leaves the button content as it was and still emits it.
   */
  private Observable<Button> loadAndApplyFilteredOrder(final Button btn) {
    return Observable.zip(
            Observable.just(btn),
            apiButtonOrderRequest(),
            new Func2<Button, ButtonOrder, Button>() {
              @Override
              public Button call(Button button, ButtonOrder buttonOrder) {
                button.replaceOrder(buttonOrder);
                return button;
              }
            })
            .onErrorResumeNext(new Func1<Throwable, Observable<Button>>() {
              @Override
              public Observable<Button> call(Throwable throwable) {
                return Observable.just(btn);
              }
            });
  }

  /**
   * Mirrors readScreen, using the button cache and the button version.
   */
  private Observable<Button> readButton(@Nullable HashMap source) {
    Button btn;
    if (source != null && !ErrorResponse.isErrorResponse(source)) {
      btn = new Button(context, source);
      storageManager.saveButton(btn);
    } else {
      btn = storageManager.readButton();
    }

    if (btn == null) {
      return Observable.error(new Exception("Tried to read button from cache, but null was returned"));
    } else {
      settings.setButtonVersion(btn.getVersion());
      return Observable.just(btn);
    }
  }
}
