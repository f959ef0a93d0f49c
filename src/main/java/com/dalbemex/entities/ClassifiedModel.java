/*
 * Plain holder for one classified entry, with its images in a list that starts empty, never null,
 * before anything is added.
 */
package com.dalbemex.entities;

import java.util.ArrayList;
import java.util.List;

public class ClassifiedModel 
{
public String ClassifiedID;
public String ClassifiedUserID;
public String ClassifiedTitle;
public String ClassifiedDesc;
public String MobileNumber;
public String ClassifiedDate;
public String EmailID;
public List<String> ClassifiedImages=new ArrayList<String>();
}
