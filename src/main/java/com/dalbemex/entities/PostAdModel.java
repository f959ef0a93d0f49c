/*
 * Plain data holder for one classified post: public mutable String fields, including Price and ids
 * for up to five category levels, with no logic or validation.
 */
package com.dalbemex.entities;

public class PostAdModel 
{
/**
 * Fields of one PostClassified request; img1 to img5 hold Base64 image data. Every field starts
 * null until set.
 */
public String mobileNumber;
public String customerid;
public String classifieddesc;
public String categorytype;
public String category1id;
public String category2id;
public String category3id;
public String category4id;
public String category5id;
public String cityid;
public String Price;
public String img1;
public String img2;
public String img3;
public String img4;
public String img5;
}
