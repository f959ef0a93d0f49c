/*
 * Plain holder for a store subcategory linked to its parent by StoreCategoryID.
 */
package com.dalbemex.entities;

public class StoreSubCategoryModel 
{
	public String StoreCategoryID;
	public String StoreSubCategoryName;
	public String AStoreSubCategoryName;
	public String Status;
	public String ID;
}
