/*
 * Plain holder for a city: its ID and English and Arabic names.
 */
package com.dalbemex.entities;

public class CityModel 
{
public String CityID;
public String CityName;
public String CityNameAr;
}
