/*
 * Plain holder of string fields for one ad record; every field, including Priority, stays null
 * until set.
 */
package com.dalbemex.entities;

public class AdsModel 
{
public String AdID;
public String ImageURL;
public String RedirectLink;
public String Priority;
public String Status;
public String PhoneNumber;
public String CreatedDate;
public String EmailID;
public String Code;
}
