/*
 * Plain holder of the string fields sent to mark a classified as favourite.
 */
package com.dalbemex.entities;

public class SetClassifiedFavouriteModel 
{
public String userid;
public String deviceid;
public String categorytype;
public String classifiedID;
public String mobilenumber;

}
