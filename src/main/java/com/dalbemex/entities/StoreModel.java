/*
 * Plain holder for one store: its names and descriptions in two languages, its logo location, its
 * contact links and its status flags, all kept as strings.
 */
package com.dalbemex.entities;

public class StoreModel 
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
