/*
 * Plain holder with exactly the same field set as StoreModel, all strings, covering store names,
 * descriptions, logo, contact links and status.
 */
package com.dalbemex.entities;

public class StoreOfferModel 
{
public String ID;
public String StoreName;
public String StoreDescription;
public String AStoreDescription;
public String AStoreName;
public String Status;
public String CreatedDate;
public String StoreLogoLoc;
public String Prioroty;
public String PhoneNumber;
public String isNew;
public String Website;
public String FBURL;
public String TWURL;
public String INURL;
public String EmailID;
}
