/*
 * Plain holder for a store category, with English and Arabic names.
 */
package com.dalbemex.entities;

public class StoreCategoryModel 
{
	public String StoreCategoryName;
	public String AStoreCategoryName;
	public String Status;
	public String ID;
	public String StoreID;
}
