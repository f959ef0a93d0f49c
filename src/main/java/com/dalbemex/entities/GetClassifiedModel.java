/*
 * Plain holder of request filters: one ID per category level (five levels), plus customer, city,
 * classified and mobile filters, all strings.
 */
package com.dalbemex.entities;

public class GetClassifiedModel 
{
public String category1id;
public String category2id;
public String category3id;
public String category4id;
public String category5id;
public String customerid;
public String mobileNumber;
public String cityid;
public String classifiedid;
public String CategoryType;
public String isfirstid;
}
