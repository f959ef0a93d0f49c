/*
 * Plain holder for one banner: the image to show and the link it leads to.
 */
package com.dalbemex.entities;

public class AdCategoryModel 
{
	public String RedirectURL;
	public String ImageURL;
}
