/*
 * Shows the fifth level of a category tree. onCreate reads four parent category ids, the
 * classified type and a level-four list position from the launching intent, and initiate checks
 * the network, titles the screen from gs.cat4 and starts a GetCategories request in the
 * background. On success setData fills the shared GlobalState lists ad5 (banners) and cat5
 * (subcategories), starts a self-repeating banner pager and binds the list. Tapping a row opens
 * ClassifiedActivity with all five ids. The position field first holds the level-four index and
 * later the banner index, so the title must be set before setAd runs.
 */
package com.dalbemex.findq8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbemex.entities.AdCategoryModel;
import com.dalbemex.entities.CategoriesModel;
import com.dalbemex.utility.CategoryAdPagerAdapter;
import com.dalbemex.utility.CategoryListAdapter;
import com.dalbemex.utility.GlobalState;
import com.dalbemex.utility.UtilityClass;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity5 extends Activity {

    Context context;
    TextView count;
    Locale current;
    /**
     * Replaced in onCreate by the device locale's language code; only the exact value "en" selects
     * English names.
     */
    String lang = "en";

    String UUID;
    String CategoryID1, CategoryID2, CategoryID3, CategoryID4;
    String ClassifiedType;
    String categoryCount = "";
    JSONObject response;
    ViewPager viewPager;
    int position;
    GlobalState gs;
    UtilityClass uc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_screen);
        current = getResources().getConfiguration().locale;
        lang = current.getLanguage();
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        context = this;
        Bundle extras = getIntent().getExtras();
        // String.valueOf turns a missing extra into the text "null", which is then passed on to
        // the next screen like any other id.
        CategoryID1 = String.valueOf(extras.getString("CategoryID1"));
        CategoryID2 = String.valueOf(extras.getString("CategoryID2"));
        CategoryID3 = String.valueOf(extras.getString("CategoryID3"));
        CategoryID4 = String.valueOf(extras.getString("CategoryID4"));
        ClassifiedType = String.valueOf(extras.getString("ClassifiedType"));
        // getInt yields 0 when the extra is absent; the value indexes gs.cat4 in initiate.
        position = extras.getInt("Position");
        initiate();
    }

    public void initiate() {
        // Without a network only the error dialog appears: no title is set, count stays unassigned
        // and no request is sent.
        boolean isInternetPresent = checkInternetConnection();
        if (!isInternetPresent) {
            uc.ShowErrorDialog(getResources().getString(R.string.pleaseCheckYourInternetConnection), context);
        } else {
            count = (TextView) findViewById(R.id.count);
            TextView title = (TextView) findViewById(R.id.title);
            if (!lang.equals("en"))
                title.setText(gs.cat4.get(position).CategoryNameAr);
            else
                title.setText(gs.cat4.get(position).CategoryName);
            TelephonyManager teleman = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The device identifier read here is sent as deviceudid in the request body.
            UUID = teleman.getDeviceId();
            // CategoryID4 is the parent id, so the server returns the children of the chosen
            // level-four category.
            new GetCategoriesTask(UUID, CategoryID4, ClassifiedType).execute();
        }
    }

    public void setData(String response) {
        // Banners are cleared here, but cat5 is only appended to; onPostExecute clears cat5 before
        // calling, so any other caller must do the same or rows accumulate.
        gs.ad5.clear();
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getJSONObject("StatusInfo").getString("Status");
            // Any status other than "1" shows the generic error; missing keys or malformed JSON
            // throw and end in the catch below.
            if (status.equals("1")) {
                JSONObject obj = json.getJSONObject("Response");
                JSONArray array = obj.getJSONArray("Banners");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AdCategoryModel cat = new AdCategoryModel();
                    cat.ImageURL = object.getString("ImageURL");
                    cat.RedirectURL = object.getString("RedirectURL");
                    gs.ad5.add(cat);
                }
                // The pager starts before Categories is parsed, so a failure further down still
                // leaves banners rotating behind the error dialog.
                setAd();
                categoryCount = obj.getString("ClassifiedsCount");
                count.setText(getResources().getString(R.string.count) + " " + categoryCount);
                array = obj.getJSONArray("Categories");
                for (int i = 0; i < array.length(); i++) {
                    CategoriesModel cat = new CategoriesModel();
                    JSONObject object = array.getJSONObject(i);
                    cat.CategoryName = object.getString("CategoryName");
                    cat.CategoryNameAr = object.getString("CategoryNameAr");
                    cat.CategoryDesc = object.getString("CategoryDesc");
                    cat.CategoryDescAr = object.getString("CategoryDescAr");
                    cat.CategoryID = object.getString("CategoryID");
                    cat.isNextLevel = object.getString("isNextLevel");
                    cat.CategoryType = object.getString("CategoryType");
                    cat.ImageLoc = object.getString("ImageLoc");
                    gs.cat5.add(cat);
                }
                ListView list = (ListView) findViewById(R.id.list);
                // The adapter is given the shared gs.cat5 list, and the click listener indexes
                // that same list by row.
                list.setAdapter(new CategoryListAdapter(this.getApplicationContext(), R.layout.categories_item, gs.cat5));
                list.setOnItemClickListener(clicked);
            } else
                uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
        }
    }

    private class GetCategoriesTask extends AsyncTask<String, Void, String> {

        String UUID, CategoryID, ClassifiedType;
        Dialog dialog = null;

        public GetCategoriesTask(String UUID, String CategoryID, String ClassifiedType) {
            this.UUID = UUID;
            this.CategoryID = CategoryID;
            this.ClassifiedType = ClassifiedType;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before doInBackground and dismissed in onPostExecute on
            // both outcomes.
            dialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String classifiedstype, categorytype, categoryid, username, password, appos, appversion, deviceudid;
            classifiedstype = ClassifiedType;
            categorytype = "5";
            categoryid = CategoryID;
            username = gs.username;
            password = gs.password;
            appos = gs.appos;
            appversion = gs.appversion;
            deviceudid = UUID;
            // Single quotes delimit the strings; categorytype and categoryid are inserted without
            // quotes, so they appear as bare values, e.g. 'categorytype':5.
            String json = String.format("{'classifiedstype':'%s','categorytype':%s,'categoryid':%s,'app':{'username':'%s','password':'%s','appos':'%s','appversion':'%s','deviceudid':'%s'}}",
                    classifiedstype, categorytype, categoryid, username, password, appos, appversion, deviceudid);
            // The caller treats a result that starts with "ERROR" as failure; any other text goes
            // to setData as JSON.
            String response = uc.postService(gs.URL + "GetCategories", json);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            uc.hideDialog(dialog);
            if (result.startsWith("ERROR"))
                uc.ShowErrorDialog(getResources().getString(R.string.someProblemOccured), context);
            else {
                // Clearing here, on the UI thread, keeps the list empty before setData appends the
                // new rows.
                gs.cat5.clear();
                setData(result);
            }
        }
    }

    AdapterView.OnItemClickListener clicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, ClassifiedActivity.class);
            // This position parameter is the tapped row and shadows the activity field used by the
            // pager.
            intent.putExtra("CategoryType", gs.cat5.get(position).CategoryType);
            intent.putExtra("CategoryID1", CategoryID1);
            intent.putExtra("CategoryID2", CategoryID2);
            intent.putExtra("CategoryID3", CategoryID3);
            intent.putExtra("CategoryID4", CategoryID4);
            intent.putExtra("CategoryID5", gs.cat5.get(position).CategoryID);
            intent.putExtra("ClassifiedType", ClassifiedType);
            // Any language other than "en" gets the Arabic name, as the screen title does.
            if (lang.equals("en"))
                intent.putExtra("Title", gs.cat5.get(position).CategoryName);
            else
                intent.putExtra("Title", gs.cat5.get(position).CategoryNameAr);
            startActivity(intent);
        }
    };

    void setAd() {
        viewPager = (ViewPager) findViewById(R.id.ad);
        // Keeps one page on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(1);
        CategoryAdPagerAdapter adapter = new CategoryAdPagerAdapter(context, gs.ad5);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Without this reset the field would still hold the level-four index from the intent.
        position = 0;
        runnable.run();
    }

    private Handler handler = new Handler();
    // Advances the banner pager every two seconds, wrapping back to the start.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // setAd resets the field from the level-4 index to 0, and it wraps at the last
            // banner. For example, with 3 banners it steps 1, 2, 0.
            if (position >= gs.ad5.size() - 1)
                position = 0;
            else
                ++position;
            viewPager.setCurrentItem(position, true);
            // Each run schedules the next one, so a single call from setAd starts a loop that
            // lasts until onDestroy.
            handler.postDelayed(runnable, 2000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the loop; otherwise it would keep posting and
        // touching viewPager after the activity is gone.
        handler.removeCallbacks(runnable);
    }

    public boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks must pass; with no active network getActiveNetworkInfo returns null and
        // the method returns false.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected())
            return true;
        else
            return false;
    }

    /**
     * Bound as a click handler, hence the unused View parameter.
     */
    public void Back(View view) {
        onBackPressed();
    }

    public void Home(View view) {
        Intent intent1 = new Intent(this, MenuActivity.class);
        // If MenuActivity is already in the back stack, every activity above it, this one
        // included, is finished.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent1);
    }
}
