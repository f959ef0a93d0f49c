/*
 * Tree node for category choice when posting an ad. Each node can hold child nodes of the same
 * type in categories and a list of cities; both lists start empty, so a leaf simply has no
 * children.
 */
package com.dalbemex.entities;

import java.util.ArrayList;
import java.util.List;

public class PostAdCategoriesModel 
{
public String CategoryName;
public String CategoryNameAr;
public String CategoryDesc;
public String CategoryDescAr;
public String CategoryType;
public String CategoryID;
public String isNextLevel;
public String ImageLoc;
public List<PostAdCategoriesModel> categories=new ArrayList<PostAdCategoriesModel>();
public List<CityModel> cities=new ArrayList<CityModel>();
}
