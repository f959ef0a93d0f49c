/*
 * Plain holder for one classified's detail view. Images starts as an empty list, and the three
 * city fields start as empty strings rather than null, so reading them is safe before they are
 * set.
 */
package com.dalbemex.entities;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedDetailModel 
{
public String ClassifiedID;
public String CategoryType;
public String Title;
public String Description;
public String Price;
public String Views;
public String PostedDate;
public String Name;
public String Email;
public String MobileNo;
public List<String> Images= new ArrayList<String>();
public String CityID="";
public String CityName="";
public String CityNameAr="";
public String isFav;
}
