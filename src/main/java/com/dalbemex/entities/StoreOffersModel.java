/*
 * Plain holder for one store offer: texts in two languages, category and subcategory IDs and
 * names, and expiry and view counts. Images starts as an empty list, and Store nests the full
 * StoreModel of the offering store.
 */
package com.dalbemex.entities;

import java.util.ArrayList;
import java.util.List;

public class StoreOffersModel 
{
public String ID;
public String OfferTitle;
public String OfferDesc;
public String AOfferTitle;
public String AOfferDesc;
public String StoreCategory;
public String StoreSubCategory;
public String ExpiryDate;
public String StoreId;
public String StoreCategoryId;
public String StoreSubCategoryID;
public List<String> Images=new ArrayList<String>();
public StoreModel Store;
public String Status;
public String CreatedDate;
public String isApproved;
public String Views;
public String StoreOfferViews;

}
