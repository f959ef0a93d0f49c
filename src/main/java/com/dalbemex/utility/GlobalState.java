/*
 * Holds one shared instance with the API settings and the data lists that screens fill and read.
 * The instance is created on the first call to GetGlobalState and then stays in a static field.
 * Screens pass list positions to one another and index these lists with them, so the lists must
 * keep their order while those positions are in use.
 */
package com.dalbemex.utility;

import android.view.ViewGroup;

import com.dalbemex.entities.AdCategoryModel;
import com.dalbemex.entities.AdsModel;
import com.dalbemex.entities.CategoriesModel;
import com.dalbemex.entities.ClassifiedDetailModel;
import com.dalbemex.entities.ClassifiedModel;
import com.dalbemex.entities.PostAdCategoriesModel;
import com.dalbemex.entities.StoreCategoryModel;
import com.dalbemex.entities.StoreModel;
import com.dalbemex.entities.StoreOffersModel;
import com.dalbemex.entities.StoreSubCategoryModel;

import java.util.ArrayList;
import java.util.List;

public class GlobalState {
    private static GlobalState gs = null;    

    /**
     * These values go inside the "app" object of each request body, as StoreSubCategoriesTask
     * builds it.
     */
    public String username = "YOUR_API_USERNAME";
    public String password = "YOUR_API_PASSWORD";
    public String appos = "Android";
    public String appversion = "1";
    public String CountryCode = "965";
    public String UUID = "";
    public String cityid = "";
    
    /**
     * Endpoint names are appended directly, as in URL + "GetStoreSubCategories", so this value
     * must end with a slash.
     */
    public String URL = "https://www.classifieds.example/Api/api/Classifieds/";
    /**
     * Joined directly with an item's ImageLoc in CategoryListAdapter to form the image URL.
     */
    public String ImgURL = "http://www.classifieds.example/CMS/"; 
    public String fbLink = "http://www.google.com"; 
    public String twLink = "http://www.google.com"; 
    public String ytLink = "http://www.google.com"; 
    public String classifiedType = ""; 

    public List<CategoriesModel> cat1 = new ArrayList<CategoriesModel>();
    public List<CategoriesModel> cat2 = new ArrayList<CategoriesModel>();
    public List<CategoriesModel> cat3 = new ArrayList<CategoriesModel>();
    public List<CategoriesModel> cat4 = new ArrayList<CategoriesModel>();
    public List<CategoriesModel> cat5 = new ArrayList<CategoriesModel>();
    public List<AdCategoryModel> ad1 = new ArrayList<AdCategoryModel>();
    public List<AdCategoryModel> ad2 = new ArrayList<AdCategoryModel>();
    public List<AdCategoryModel> ad3 = new ArrayList<AdCategoryModel>();
    public List<AdCategoryModel> ad4 = new ArrayList<AdCategoryModel>();
    public List<AdCategoryModel> ad5 = new ArrayList<AdCategoryModel>();
    public List<AdCategoryModel> adclassified = new ArrayList<AdCategoryModel>();
    public List<AdsModel> allAds = new ArrayList<AdsModel>();

    public List<PostAdCategoriesModel> categories = new ArrayList<PostAdCategoriesModel>();
    public List<StoreModel> stores = new ArrayList<StoreModel>();
    /**
     * StoreSubCategoryActivity reads this list by Position for its title but never fills it.
     */
    public List<StoreCategoryModel> storescategories = new ArrayList<StoreCategoryModel>();
    /**
     * Cleared and refilled on each subcategory load, and bound directly by
     * StoreSubCategoryListAdapter.
     */
    public List<StoreSubCategoryModel> storessubcategories = new ArrayList<StoreSubCategoryModel>();
    public List<ClassifiedModel> classifieds = new ArrayList<ClassifiedModel>();
    public List<ClassifiedModel> myads = new ArrayList<ClassifiedModel>();
    public List<ClassifiedDetailModel> classifiedDetail = new ArrayList<ClassifiedDetailModel>();
    public List<StoreOffersModel> storeoffer = new ArrayList<StoreOffersModel>();

    public ViewGroup parent;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static GlobalState GetGlobalState() {
        if (gs == null) {
            gs = new GlobalState();
            return gs;
        } else {
            return gs;
        }
    }
}
