/*
 * Lists the installed apps that lack the system flag, leaving out this app itself, with icon,
 * label, package name, install date and size. The user can search by label, sort six ways, check
 * rows to start uninstall requests, or long-press a row for an action dialog. AppAdapter keeps two
 * lists over the same AppItem objects: allItems holds every row in sorted order, and items holds
 * the rows the current search shows. Each row's size starts as the APK length and is replaced by a
 * storage query. Each replacement posts a message to updateHandler, which re-sorts once as many
 * messages have arrived as there are rows. A banner ad is loaded once consent allows requests and
 * the ad container has had its first layout, in whichever order these happen. The static
 * onAppRemoved uses static view fields to drop a removed app and write it to the history database.
 */
package com.pelvaro.AppUninstaller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import history.HistoryDbHelper;
import util.StorageFormatter;

public class MainActivity extends Activity {
    private static final String LOG_TAG = "MainActivity";
    /**
     * Static so the static onAppRemoved can reach the adapter and header views without an
     * instance; they hold whatever the most recent onCreate assigned.
     */
    private static AppAdapter appAdapter = null;
    private static ListView appListView = null;
    private static TextView totalCountView, storageSizeView, selectedCountView;
    private static Button uninstallButton = null;
    /**
     * Cached button label, filled in onCreate, so the static onAppRemoved can rebuild the button
     * text without a Context.
     */
    private static String uninstall_text = "";
    /**
     * Shared formatter for APK and storage sizes and for the free/total header; onCreate replaces
     * it with a new instance.
     */
    private static StorageFormatter sf = null;
    private Context appContext;
    /**
     * Assigned in loadApps when installedApps is first fetched; the same manager then loads icons
     * and labels on later calls.
     */
    private PackageManager appPacMgr;

    /**
     * Opened in onCreate and closed in onDestroy; removeApp writes one history row for each app it
     * drops.
     */
    private HistoryDbHelper historyDB = null;

    /**
     * Counts size-update messages since the last loadApps call, which resets it to zero.
     */
    private int loadedCount = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Each
     * message means one row's size changed. Once the count matches the shown row count (for
     * example the 40th message with 40 rows), the list is re-sorted if the saved order depends on
     * size.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadedCount++;
            // getCount is the size of items, the rows the current search shows, not of allItems.
            if (loadedCount == appAdapter.getCount()) {
                SharedPreferences pref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                // Same key and default as loadApps and SortDialog, so all three agree on the order
                // when nothing has been saved yet.
                int list_sort = pref.getInt("Sort", 5);
                // Sorts the whole list, not just the rows that an open search shows.
                appAdapter.filter("");
                // Only orders 2 and 3 are by size, so only they can change when sizes arrive;
                // label and date orders stay valid.
                if (list_sort == 2) {
                    Collections.sort(appAdapter.items, AppItem.BY_SIZE);
                    // filter() rebuilds items from allItems, so the copy must take the new
                    // order or the next search would bring back the old one.
                    appAdapter.allItems.clear();
                    appAdapter.allItems.addAll(appAdapter.items);
                } else if (list_sort == 3) {
                    Collections.sort(appAdapter.items, AppItem.BY_SIZE);
                    Collections.reverse(appAdapter.items);
                    appAdapter.allItems.clear();
                    appAdapter.allItems.addAll(appAdapter.items);
                }
                // Reapplies whatever the user has typed, narrowing the freshly ordered full list
                // again.
                appAdapter.filter(searchInput.getText().toString());
            }
            // Runs for every message, not only the last one, so each new size text appears as soon
            // as it is known.
            appAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Used by onBackPressed only while the search bar is hidden.
     */
    BackPressHandler backPressHandler;
    private AdView adView;
    private LinearLayout addressInputLayout;
    private EditText searchInput;
    private View loadingContainer;
    private boolean isLoading = false;
    private int failLoads = 0;
    FrameLayout adContainer;
    /**
     * Becomes true on the first global layout of the ad container; read by initAds to decide
     * whether it may load the banner itself.
     */
    private AtomicBoolean layoutReady = new AtomicBoolean(false);
    /**
     * Guards initAds so the ads SDK is initialised at most once, even though both onCreate and
     * onConsentResult may call it.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
    private ConsentManager consentManager;
    private Button privacySettingButton;

    /**
     * Receives the result of requestConsent. A form error is only logged, and the code then checks
     * whether requests are allowed, because canRequestAds decides the outcome. The privacy button
     * is shown only when the consent manager says options are required.
     */
    private void onConsentResult(FormError consentFormError) {
        if (consentFormError != null) {
            Log.w(LOG_TAG, String.format("%s: %s", consentFormError.getErrorCode(), consentFormError.getMessage()));
        }
        if (consentManager.canRequestAds()) {
            initAds();
        }

        if (consentManager.isPrivacyOptionsRequired()) {
            privacySettingButton.setVisibility(View.VISIBLE);
        } else {
            privacySettingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Registered as a global layout listener that is never removed, so it fires on every layout;
     * getAndSet(true) lets the body run only the first time.
     */
    private void onLayoutReady() {
        if (!layoutReady.getAndSet(true)) {
            if (consentManager.canRequestAds()) {
                // If consent is granted after this first layout, initAds loads the banner instead,
                // because it finds layoutReady already true.
                loadBannerAd(); // 레이아웃 준비됨 + 광고 요청 가능 → 광고 로드
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = this.getApplicationContext();
        historyDB = new HistoryDbHelper(this);
        sf = new StorageFormatter();

        // Runs before any view lookup; it needs only shared preferences and may start DialogRate
        // on top of this activity.
        showRatePrompt();

        storageSizeView = findViewById(R.id.storage_size);
        // Header text such as "12 GB free / 64 GB", built from the formatter's free and total
        // storage figures.
        storageSizeView.setText(sf.formatSize(sf.getFreeSize()) + " free / " + sf.formatSize(sf.getTotalSize()));
        selectedCountView = findViewById(R.id.app_selectedcount);
        totalCountView = findViewById(R.id.app_totalcount);
        uninstallButton = findViewById(R.id.main_uninstall);
        searchInput = findViewById(R.id.search_input);
        addressInputLayout = findViewById(R.id.linear_addressInput);
        loadingContainer = findViewById(R.id.loading_container);
        appListView = findViewById(R.id.main_applist);
        // Created empty; refreshList below fills it through loadApps.
        appAdapter = new AppAdapter(this);
        appListView.setAdapter(appAdapter);

        // Stored in the static field so onAppRemoved can use the label without a Context.
        uninstall_text = (String) getText(R.string.uninstall);

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same AppItem object sits in allItems, so the checked flag survives when a
                // search hides the row and later shows it again.
                AppItem r = appAdapter.items.get(position);

                r.checked = !r.checked;
                appAdapter.notifyDataSetChanged();

                // Counts only checked rows among the shown ones; for example, three checks give
                // "Uninstall (3)" and "Selected : 3".
                if (appAdapter.getSelectedCount() != 0) {
                    uninstallButton.setText(getText(R.string.uninstall) + " (" + appAdapter.getSelectedCount()+")");
                    selectedCountView.setText("Selected : "+appAdapter.getSelectedCount());
                } else {
                    uninstallButton.setText(getText(R.string.uninstall));
                    selectedCountView.setText("Selected : " + 0);
                }
            }
        });
        appListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AppItem r = appAdapter.items.get(position);
                // Long press opens per-app actions instead of toggling the check; returning true
                // stops the normal click from also firing.
                Dialog dialog = new AppActionDialog(MainActivity.this, r);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; clearing the text calls filter("") and brings back
                // every row in allItems.
                appAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // isLoading starts false on a new instance, so the list is loaded during creation.
        if (!isLoading) {
            refreshList();
        }

        backPressHandler = new BackPressHandler(this);

        adContainer = findViewById(R.id.adView);
        // Built from the application context, so the manager does not keep a reference to this
        // activity.
        consentManager = ConsentManager.getInstance(getApplicationContext());

        // The consent result arrives later through onConsentResult, which may start ads and toggle
        // the privacy button.
        consentManager.requestConsent(this, this::onConsentResult);

        // Checked here as well as in onConsentResult so ads can start before the callback when
        // requests are already allowed; the guard in initAds absorbs the second call.
        if (consentManager.canRequestAds()) {
            initAds();
        }

        // 레이아웃이 준비된 시점에 광고 크기를 계산하여 로드
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                this::onLayoutReady
        );

        // xml에서 참조
        privacySettingButton = findViewById(R.id.main_btn_privacy_settings);

        // Reopens the consent options. A form error is shown as a toast; otherwise consent is
        // checked again and a new banner is loaded if requests are now allowed.
        privacySettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentManager.showPrivacyOptions(
                        MainActivity.this,
                        consentFormError -> {
                            if (consentFormError != null) {
                                Toast.makeText(MainActivity.this,
                                        consentFormError.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // 동의가 완료되었으면 다시 광고 상태 확인 후 로드
                                if (consentManager.canRequestAds()) {
                                    loadBannerAd();
                                } else {
                                    Toast.makeText(MainActivity.this,
                                            "사용자가 동의를 하지 않았습니다.",
                                            Toast.LENGTH_SHORT).show();

                                    // Keeps the button visible so the user can open the options
                                    // again after declining.
                                    privacySettingButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
            }
        });

        // Started with an action string limited to this package by setPackage; onDestroy stops it
        // with an intent built the same way.
        Intent service = new Intent("com.pelvaro.AppUninstaller.ServiceClass");
        service.setPackage("com.pelvaro.AppUninstaller");
        startService(service);
    }

    /**
     * Width in dp for the adaptive banner. It uses the container's width once it has been laid out
     * and the screen width before that (when getWidth is 0). For example, 1080 px at density 2.75
     * gives (int) 392.7 = 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        if (adContainer.getWidth() != 0) {
            widthPixels = adContainer.getWidth();
        }

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Initialises the ads SDK at most once. It loads the banner at once only if the layout has
     * already happened; otherwise onLayoutReady does it later.
     */
    private void initAds() {
        if (adsInitStarted.getAndSet(true)) {
            return;
        }

        // Initialisation runs asynchronously, and the completion callback does nothing, so loading
        // below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // SDK 초기화 완료
            }
        });

        // 이미 레이아웃이 준비되어 있다면 광고 로드
        if (layoutReady.get()) {
            loadBannerAd();
        }
    }

    /**
     * Each call builds a new AdView sized from the current container width and replaces anything
     * already in the container. The adView field then points to the new view for the pause, resume
     * and destroy calls.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.setAdSize(getAdSize());

        // 광고 컨테이너 초기화 후 새 AdView 추가
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // 광고 요청
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A failed load hides the banner; a successful one shows it and hides the privacy button.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                privacySettingButton.setVisibility(View.GONE); // 프라이버시 버튼 숨김
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Counts launches in shared preferences. The stored count is read before being incremented:
     * the first launch reads 0 and stores 1, and the sixth reads 5, which passes "> 4". From then
     * on, every launch opens DialogRate while bRate stays false.
     */
    private void showRatePrompt() {
        Date now = new Date(System.currentTimeMillis());
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean bRate = prefs.getBoolean("bRate", false);
        int nRateCount = prefs.getInt("nRateCount", 0);

        if(!bRate && nRateCount > 4) {
            Intent intent = new Intent(MainActivity.this, DialogRate.class);
            startActivity(intent);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // installTime is overwritten with the current time on every launch, not only the first.
        editor.putLong("installTime", now.getTime());
        editor.putInt("nRateCount", ++nRateCount);
        // commit writes synchronously, so the new count is stored before the activity continues.
        editor.commit();
    }


    /**
     * Finishes the activity when Back is pressed twice within 2000 ms. The first press of a pair
     * shows a toast and starts the window.
     */
    public class BackPressHandler {

        private Activity activity;
        private long lastBackPressTime = 0; // 이전 Back 버튼을 누른 시각
        private Toast exitToast;

        public BackPressHandler(Activity activity) {
            this.activity = activity;
        }

        public void onBackPressed() {
            long currentTime = System.currentTimeMillis(); // 현재 시각 가져오기
            // Deadline for a second press, 2000 ms after the last press that started a window;
            // with lastBackPressTime at 0 it lies far in the past.
            long backKeyPressInterval = lastBackPressTime + 2000; // Back 키를 유효하다고 판단한 시간 간격(ms)
            long newBackPressInterval = System.currentTimeMillis();

            // Example: a press at t=10000 stores 10000 and shows the toast. A press at 11500 is
            // not past 12000, so it finishes the activity, while a press at 12500 starts a new
            // window.
            if (currentTime > backKeyPressInterval) {
                // 이전 Back 키 시각으로부터 백 키 시간 간격이 지났다면 새로 Back 버튼을 누른 시각을 업데이트하고 토스트 메시지 출력
                lastBackPressTime = newBackPressInterval;
                showExitToast();
            } else if(newBackPressInterval <= lastBackPressTime + 2000) {
                // 두번째로 입력된 Back을 누름이 유효하다고 판단되면 앱 종료 후 토스트 메시지도 종료
                activity.finish();
                // Cancels the toast shown by the press that opened the window so it does not
                // linger after the activity closes.
                exitToast.cancel();
            }
        }

        private void showExitToast() {
            exitToast = Toast.makeText(activity, getString(R.string.finish_text), Toast.LENGTH_SHORT);
            exitToast.show();
        }

    }

    /**
     * Produces text such as "2021-03-07" in the default time zone; the list shows this text as the
     * install date.
     */
    private String formatDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(date));
    }
    /**
     * Showing the loading view sets isLoading. Hiding it also refreshes the total count from the
     * list view and resets the uninstall button to its plain label.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            this.isLoading = true;
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.GONE);
            // appListView.getCount reflects the adapter's shown rows at this moment.
            totalCountView.setText("Total : " + appListView.getCount());
            uninstallButton.setText(getText(R.string.uninstall));
            this.isLoading = false;
        }
    }

    /**
     * loadApps runs on this thread and returns before setLoading(false), so both visibility
     * changes happen in one pass.
     */
    private void refreshList() {
        setLoading(true);
        appAdapter.loadApps();
        appAdapter.notifyDataSetChanged();
        setLoading(false);
    }

    /**
     * Cached row subviews, stored in each row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView packageNameView;
        TextView dateView;
        TextView sizeView;
        CheckBox checkBox;
    }

    /**
     * items is what the list shows, possibly narrowed by a search. allItems is the full sorted
     * list that filter() draws from. Positions from the list view index items.
     */
    public class AppAdapter extends BaseAdapter {
        public Context context = null;
        /**
         * Filled on the first loadApps call with non-system apps and reused on every later call.
         */
        public List<ApplicationInfo> installedApps = null;
        public ArrayList<AppItem> items = new ArrayList<>();
        public ArrayList<AppItem> allItems = new ArrayList<AppItem>();

        public AppAdapter(Context context) {
            this.context = context;
        }

        /**
         * Case-insensitive substring match on the label, using the default locale for lowercasing.
         * For example, "cam" keeps "Camera" and "WebCam". An empty string restores every row of
         * allItems in its current order.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase();
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            }
            else {
                for (AppItem r : allItems) {
                    if (r.label.toLowerCase().contains(charText)) {
                        items.add(r);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Counts checked rows among the shown items only, so checked rows hidden by a search are
         * not included.
         */
        public int getSelectedCount() {
            int selectedCount = 0;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).checked) {
                    selectedCount++;
                }
            }

            return selectedCount;
        }

        /**
         * Changes only the shown rows and does not notify the list; the caller calls
         * notifyDataSetChanged.
         */
        public void selectAll( boolean selectAll ) {
            for(int i=0; i < items.size(); i++) {
                items.get(i).checked = selectAll;
            }
        }

        /**
         * Drops the package from both lists. Before dropping it from items, it stores the label,
         * package name, a JPEG of the icon and a minute-precision removal time in the history
         * database.
         */
        public void removeApp(String packageName) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).packageName.equals(packageName)) {
                    // JPEG keeps no alpha channel; quality 100 is the highest the encoder accepts.
                    Bitmap bitmap = toBitmap(items.get(i).icon);
                    byte[] iconByte = toJpegBytes(bitmap);
                    String deleteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                    historyDB.insertHistory(items.get(i).label, items.get(i).packageName, iconByte, deleteDate, "");
                    items.remove(i);
                }
            }

            // Also removed from allItems, or the next filter call would bring the row back.
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).packageName.equals(packageName)) {
                    allItems.remove(i);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Compresses the bitmap into memory and returns the encoded bytes.
         */
        public byte[] toJpegBytes(Bitmap bitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            return stream.toByteArray();
        }

        /**
         * Rebuilds items and allItems from installedApps. installedApps is fetched and stripped
         * of system apps only on the first call, and later calls reuse that list. Sizes start as
         * the base APK length and are replaced by the storage totals computed below.
         */
        public void loadApps() {
            // Starts a new round of size messages, so updateHandler compares its count against
            // this load only.
            loadedCount = 0;

            if (installedApps == null) {
                Log.d(LOG_TAG,"Is Empty Application List");

                appPacMgr = getPackageManager();
                if (installedApps == null) {
                    installedApps = appPacMgr.getInstalledApplications(0);
                    // Any app with the system flag is dropped, whatever other flags it has.
                    installedApps.removeIf(e -> isSystemApp(e));
                }
            }

            // The filter gets onFinish before the loop and then accept for each app; apps it
            // rejects get no row.
            AppItem.AppFilter appFilter = AppItem.USER_FILTER;
            if (appFilter != null) {
                appFilter.onFinish();
            }

            if (items != null) {
                items.clear();
            }
            if (allItems != null) {
                allItems.clear();
            }
            for (ApplicationInfo appInfo : installedApps) {
                if (appFilter != null && !appFilter.accept(appInfo)) {
                    continue;
                }

                AppItem item = new AppItem();

                // Icon and label come from the package manager assigned on the first call.
                item.icon = appInfo.loadIcon(appPacMgr);
                item.label = appInfo.loadLabel(appPacMgr).toString();
                item.packageName = appInfo.packageName;

                try {
                    PackageInfo pInfo = appPacMgr.getPackageInfo(item.packageName, 0);
                    // installDate holds the date as yyyy-MM-dd text, which getView shows in the
                    // date column. If the package is not found, it stays unset.
                    item.installDate = formatDate(pInfo.firstInstallTime);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Initial size is the length of the base APK file, shown until a storage query
                // replaces it.
                File file = new File(appInfo.sourceDir);
                item.sizeText = sf.formatSize(file.length());
                item.size = file.length();

                // This app's own package never gets a row, though it still occupies a slot in
                // installedApps.
                if (!getApplicationContext().getPackageName().equals(item.packageName)) {
                    items.add(item);
                    final String appPackage = appInfo.packageName;

                    // API 26 and later use StorageStatsManager; earlier versions call the package
                    // manager's size method through reflection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        StorageStatsManager stats
                                = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                        try {
                            ApplicationInfo ai = context.getPackageManager()
                                    .getApplicationInfo(appPackage, 0);
                            UUID uuid = ai.storageUuid;
                            UserHandle user = Process.myUserHandle();

                            // The query runs inline, so on these versions sizes are set before the
                            // sort at the end of loadApps; any failure falls into the catch below
                            // and leaves the APK length.
                            StorageStats ss = stats.queryStatsForPackage(uuid, appPackage, user);

                            // Cache, data and app bytes summed; for example 40 MB app + 10 MB data
                            // + 2 MB cache gives 52 MB.
                            long totalSize  = ss.getCacheBytes()+ ss.getDataBytes() + ss.getAppBytes();

                            // A zero total keeps the APK length and sends no message.
                            if (0 != totalSize) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).packageName == appPackage) {
                                        items.get(i).size = totalSize;
                                        items.get(i).sizeText = sf.formatSize(totalSize);

                                        // One message per updated row. The re-sort in
                                        // updateHandler waits for as many messages as there are
                                        // rows, so a row whose query fails or returns zero adds
                                        // nothing toward that count.
                                        updateHandler.sendMessage(Message.obtain(updateHandler, 1));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else{
                        try {
                            // 구버전에서는 숨겨진 getPackageSizeInfo를 리플렉션으로 호출
                            appPacMgr.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class).
                                    invoke(appPacMgr, appPackage, new IPackageStatsObserver.Stub() {
                                        @Override
                                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                            // Code, data and cache sizes summed, the same three
                                            // parts as the newer path.
                                            long totalSize  = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                                            if (0 != totalSize) {
                                                for (int i = 0; i < items.size(); i++) {
                                                    if (items.get(i).packageName == appPackage) {
                                                        items.get(i).size = totalSize;
                                                        items.get(i).sizeText = sf.formatSize(totalSize);

                                                        updateHandler.sendMessage(Message.obtain(updateHandler, 1));
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e)  {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The saved index 0–5 follows the order of the choices in SortDialog; odd indexes
            // reverse the matching ascending sort.
            SharedPreferences pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            int list_sort = pref.getInt("Sort", 5);

            if (list_sort == 0 ) {
                Collections.sort(items, AppItem.BY_LABEL);
            } else if (list_sort == 1) {
                Collections.sort(items, AppItem.BY_LABEL);
                Collections.reverse(items);
            } else if (list_sort == 2) {
                Collections.sort(items, AppItem.BY_SIZE);
            } else if (list_sort == 3) {
                Collections.sort(items, AppItem.BY_SIZE);
                Collections.reverse(items);
            } else if (list_sort == 4) {
                Collections.sort(items, AppItem.BY_INSTALL_DATE);
            } else if (list_sort == 5) {
                Collections.sort(items, AppItem.BY_INSTALL_DATE);
                Collections.reverse(items);
            }
            // allItems mirrors the full sorted list. filter() draws from it, so it must be
            // filled after sorting.
            allItems.addAll(items);
        }

        /**
         * Tests the FLAG_SYSTEM bit of the application flags.
         */
        private boolean isSystemApp(ApplicationInfo pInfo) {
            return (pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Click handlers read appAdapter.items by position rather than calling getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater;
            View v = convertView;

            if (v == null) {
                holder = new ViewHolder();

                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.listview_app, parent, false);

                holder.iconView = v.findViewById(R.id.list_app_image);
                holder.nameView = v.findViewById(R.id.list_app_name);
                holder.packageNameView = v.findViewById(R.id.list_app_package_name);
                holder.dateView = v.findViewById(R.id.list_app_date);
                holder.sizeView = v.findViewById(R.id.list_app_size);
                holder.checkBox = v.findViewById(R.id.list_app_check);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final AppItem info = items.get(position);
            if (info.icon != null) {
                // The icon is set only when the item has one.
                holder.iconView.setImageDrawable(info.icon);
            }
            holder.nameView.setText(info.label);
            holder.packageNameView.setText(info.packageName);
            holder.dateView.setText(info.installDate);
            holder.sizeView.setText(info.sizeText);
            holder.checkBox.setChecked(info.checked);

            return v;
        }

    }

    /**
     * Vector, adaptive, wrapped and any other non-bitmap icons are drawn into an ARGB_8888 bitmap
     * at their intrinsic size, at least one pixel a side, since a plain colour has none. A
     * BitmapDrawable returns its own bitmap. The adaptive check is gated on API 26 because that
     * class does not exist earlier.
     */
    public Bitmap toBitmap(Drawable drawable) {
        boolean shouldConvertToBitmap = (
                drawable instanceof VectorDrawable
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable)
                        || drawable instanceof DrawableWrapper
                        || !(drawable instanceof BitmapDrawable)
        );

        if(shouldConvertToBitmap) {
            // The drawable draws itself across the whole canvas, so it is scaled to the bitmap's
            // size.
            Bitmap bitmap = Bitmap.createBitmap(
                    Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

    /**
     * Offers six sort orders with the saved one pre-checked. Choosing one re-sorts the full list,
     * rebuilds allItems in that order, reapplies the search and saves the index under "Sort".
     */
    public class SortDialog extends Dialog implements View.OnClickListener {
        private Context context;
        private List<String> sortItems;
        private ListView sortListView;

        public SortDialog(Context context) {
            super(context);
            this.context = context;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popup);

            String ITEMS[] = { getString(R.string.by_name_asc),
                               getString(R.string.by_name_des),
                               getString(R.string.by_size_asc),
                               getString(R.string.by_size_des),
                               getString(R.string.by_date_asc),
                               getString(R.string.by_date_des)
            };

            sortItems = new ArrayList<String>();
            SharedPreferences pref = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            // Same default as loadApps, so with nothing saved the last choice is checked.
            int list_sort = pref.getInt("Sort", 5);

            ArrayAdapter<String>adapter= new ArrayAdapter<String>(MainActivity.this, R.layout.custom_simple_list_item_single_choice, ITEMS);

            sortListView = findViewById(R.id.list_popup);
            sortListView.setAdapter(adapter);
            sortListView.setDivider(new ColorDrawable(Color.WHITE));
            sortListView.setDividerHeight(1);
            sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The saved index is used directly as the list position, which relies on ITEMS
            // following the same order as the sort branches below.
            sortListView.setItemChecked(list_sort, true);
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                                        // Clears the search first so the sort covers every
                                                        // row rather than only the shown ones.
                                                        appAdapter.filter("");
                                                        // Emptied before sorting and refilled afterwards;
                                                        // until then a filter call would show nothing.
                                                        appAdapter.allItems.clear();
                                                        if (index == 0) {
                                                            Collections.sort(appAdapter.items, AppItem.BY_LABEL);
                                                        } else if (index == 1) {
                                                            Collections.sort(appAdapter.items, AppItem.BY_LABEL);
                                                            Collections.reverse(appAdapter.items);
                                                        } else if (index == 2) {
                                                            Collections.sort(appAdapter.items, AppItem.BY_SIZE);
                                                        } else if (index == 3) {
                                                            Collections.sort(appAdapter.items, AppItem.BY_SIZE);
                                                            Collections.reverse(appAdapter.items);
                                                        } else if (index == 4) {
                                                            Collections.sort(appAdapter.items, AppItem.BY_INSTALL_DATE);
                                                        } else if (index == 5) {
                                                            Collections.sort(appAdapter.items, AppItem.BY_INSTALL_DATE);
                                                            Collections.reverse(appAdapter.items);
                                                        }
                                                        appAdapter.notifyDataSetChanged();
                                                        // The whole list was sorted above; allItems takes
                                                        // it so a later filter() keeps this order, and the
                                                        // search, if any, narrows the shown rows again.
                                                        appAdapter.allItems.addAll(appAdapter.items);
                                                        appAdapter.filter(searchInput.getText().toString());
                                                        SharedPreferences pref = SortDialog.this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = pref.edit();

                                                        // Saved for loadApps and updateHandler, which read
                                                        // the same key on the next load or size update.
                                                        editor.putInt("Sort", index);
                                                        editor.commit();
                                                        dismiss();
                                                    }
                                                }
            );

        }

        @Override
        public void onClick(View v) {}
    }

    /**
     * Shows the app's icon and label above five actions. The position clicked chooses uninstall,
     * launch, app details, share store link, or open store page, and the dialog closes after any
     * choice.
     */
    public class AppActionDialog extends Dialog implements View.OnClickListener {
        private Context context;
        private AppItem appInfo;
        private List<String> actionItems;
        private ListView actionListView;
        private TextView titleName;
        private ImageView titleImage;


        public AppActionDialog(Context context, AppItem appInfo) {
            super(context);
            this.context = context;
            this.appInfo = appInfo;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popup_click);

            titleImage = findViewById(R.id.popup_click_title_image);
            titleName = findViewById(R.id.popup_click_title_name);
            titleImage.setImageDrawable(appInfo.icon);
            titleName.setText(appInfo.label);

            String ITEMS[] = { getString(R.string.uninstall),
                               getString(R.string.launch),
                               getString(R.string.details),
                               getString(R.string.share),
                               getString(R.string.market)};

            actionItems = new ArrayList<String>();

            ArrayAdapter<String>adapter= new ArrayAdapter<String>(MainActivity.this, R.layout.custom_simple_list_item, ITEMS);

            actionListView = findViewById(R.id.list_popup);
            actionListView.setAdapter(adapter);
            actionListView.setDivider(new ColorDrawable(Color.GRAY));
            actionListView.setDividerHeight(1);
            actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                                                          if (index == 0) {
                                                              // Asks the system to uninstall the package; the user
                                                              // confirms in the system screen.
                                                              Intent intent = new Intent(Intent.ACTION_DELETE);
                                                              intent.setData(Uri.parse("package:" + appInfo.packageName));
                                                              startActivity(intent);
                                                          } else if (index == 1) {
                                                              // Null when the package has no launchable activity,
                                                              // which leads to the toast instead of a crash.
                                                              Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                                                              if (intent!=null) {
                                                                  startActivity(intent);
                                                              } else {
                                                                  Toast.makeText(context, MainActivity.this.getString(R.string.no_display), Toast.LENGTH_SHORT).show();
                                                              }
                                                          } else if (index == 2) {
                                                              Uri uri = Uri.parse("package:" + appInfo.packageName);
                                                              // Opens the system settings page for this package.
                                                              Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                                              startActivity(intent);
                                                          } else if (index == 3) {
                                                              // Shares the store page link as plain text through a
                                                              // chooser titled with the app's label.
                                                              String urlPath = "https://play.google.com/store/apps/details?id=" + appInfo.packageName;
                                                              Intent shareTextIntent = new Intent(Intent.ACTION_SEND);
                                                              shareTextIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                              shareTextIntent.putExtra(Intent.EXTRA_TEXT, urlPath);
                                                              shareTextIntent.setType("text/plain");
                                                              MainActivity.this.startActivity(Intent.createChooser(shareTextIntent, appInfo.label));
                                                          } else if (index == 4) {
                                                              // Opens the store page link with whatever app
                                                              // handles this URL.
                                                              Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.packageName);
                                                              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                              startActivity(intent);
                                                          }
                                                          dismiss();
                                                      }

                                                  }
            );
        }

        public void onClick(View v) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // adView stays null until the first banner load, so pause and resume are skipped before
        // that.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Built the same way as in onCreate so it matches the service that was started there.
        Intent service = new Intent("com.pelvaro.AppUninstaller.ServiceClass");
        service.setPackage("com.pelvaro.AppUninstaller");

        stopService(service);
        if (adView != null) {
            adView.destroy();
        }
        if (historyDB != null) {
            // Closes the history database opened in onCreate.
            historyDB.close();
        }
        super.onDestroy();
    }

    /**
     * Starts the system uninstall request for one package; the result is not awaited here.
     */
    public void uninstallPackage(String packageName)
    {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    /**
     * Reads the static fields set in onCreate, so it needs an activity to have been created. An
     * empty or null package name is ignored. After removal it recomputes the selection labels and
     * refreshes storage and total counts, since uninstalling frees space and removes a row.
     */
    public static void onAppRemoved(String packageName) {
        if(!TextUtils.isEmpty(packageName)) {
            appAdapter.removeApp(packageName);

            if (appAdapter.getSelectedCount() != 0) {
                uninstallButton.setText(uninstall_text + " (" + appAdapter.getSelectedCount() + ")");
                selectedCountView.setText("Selected : " + appAdapter.getSelectedCount());
            } else {
                uninstallButton.setText(uninstall_text);
                selectedCountView.setText("Selected : " + 0);
            }

            storageSizeView.setText(sf.formatSize(sf.getFreeSize()) + " free / " + sf.formatSize(sf.getTotalSize()));
            totalCountView.setText("Total : " + appListView.getCount());
        }
    }

    /**
     * Dispatches button clicks by view id; ids not listed here are ignored.
     */
    @SuppressLint("NewApi")
    public void mOnClick(View v) {
        switch (v.getId()) {
            // Both ids toggle the search bar. Opening it focuses the field and shows the keyboard;
            // closing it hides the keyboard and clears the text.
            case R.id.main_btn_dellist:
            case R.id.btn_close:
                if(addressInputLayout.getVisibility() == View.GONE) {
                    addressInputLayout.setVisibility(View.VISIBLE);
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, 0);
                } else {
                    addressInputLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // Setting empty text triggers the TextWatcher, which calls filter("") and
                    // restores every row.
                    searchInput.setText("");

                    if (appAdapter.getSelectedCount() != 0) {
                        uninstallButton.setText(uninstall_text + " (" + appAdapter.getSelectedCount() + ")");
                    } else {
                        uninstallButton.setText(uninstall_text);
                    }
                }
                break;
            case R.id.btn_clear:
                // Clearing the text restores every row through the TextWatcher; checked flags stay
                // on the items.
                searchInput.setText("");
                
                if (appAdapter.getSelectedCount() != 0) {
                    uninstallButton.setText(uninstall_text + " (" + (appAdapter.getSelectedCount() + ")"));
                } else {
                    uninstallButton.setText(getText(R.string.uninstall));
                }
                
                break;
            case R.id.main_btn_setting:
                Intent intent = new Intent(MainActivity.this, Setting.class);
                MainActivity.this.startActivity(intent);

                break;
            // If any shown row is checked, every shown row is unchecked; otherwise every shown row
            // is checked. The icon is switched to match.
            case R.id.list_all_check:
                ImageButton imgBtn = findViewById(R.id.list_all_check);

                if (appAdapter.getSelectedCount() != 0) {
                    imgBtn.setImageResource(R.drawable.btn_custom_check_off);
                    appAdapter.selectAll(false);
                } else {
                    imgBtn.setImageResource(R.drawable.btn_custom_check_on);
                    appAdapter.selectAll(true);
                }

                appAdapter.notifyDataSetChanged();

                if (appAdapter.getSelectedCount() != 0) {
                    uninstallButton.setText(getText(R.string.uninstall) + " (" + (appAdapter.getSelectedCount() + ")"));
                    selectedCountView.setText("Selected : "+(appAdapter.getSelectedCount()));
                } else {
                    uninstallButton.setText(getText(R.string.uninstall));
                    selectedCountView.setText("Selected : "+0);
                }

                break;
            case R.id.btn_listview_orderby:
                // Opens the sort choices; touching outside does not close it, so the user has to
                // pick an order or go back.
                Dialog dialog = new SortDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.main_uninstall:
                if (appAdapter.getSelectedCount() > 0) {
                    // Walks the shown rows from last to first and starts one system uninstall
                    // request for each checked row.
                    for (int i = appAdapter.getCount() - 1; i > -1; i--) {
                        AppItem r = appAdapter.items.get(i);

                        if (r.checked) {
                            uninstallPackage(r.packageName);
                        }
                    }
                }
                break;
        }
    }

    /**
     * With the search bar open, Back closes it and clears the search; otherwise BackPressHandler
     * applies the two-press exit.
     */
    @Override
    public void onBackPressed() {
        if (addressInputLayout.getVisibility() == View.GONE) {
            backPressHandler.onBackPressed();
        } else {
            addressInputLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            searchInput.setText("");

            if (appAdapter.getSelectedCount() != 0) {
                uninstallButton.setText(uninstall_text + " (" + appAdapter.getSelectedCount() + ")");
            } else {
                uninstallButton.setText(uninstall_text);
            }
        }
    }
}
