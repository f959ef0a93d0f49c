/*
 * Plain holder for one category row, filled from the Categories array of a GetCategories reply;
 * isNextLevel is compared with the text "true".
 */
package com.dalbemex.entities;

public class CategoriesModel 
{
public String CategoryName;
public String CategoryNameAr;
public String CategoryDesc;
public String CategoryDescAr;
public String CategoryType;
public String CategoryID;
public String isNextLevel;
public String ClassifiedType;
public String ImageLoc;
}
