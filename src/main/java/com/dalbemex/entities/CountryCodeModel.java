/*
 * Plain holder for a country name, in English and Arabic, and its code.
 */
package com.dalbemex.entities;

public class CountryCodeModel 
{
public String Cname;
public String CnameAr;
public String CCode;
}
