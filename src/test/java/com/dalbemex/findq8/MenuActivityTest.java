package com.dalbemex.findq8;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuActivityTest extends AppTest {

	@Test
	public void serverUnreachableShowsProblemDialog() {
		gs.URL = "http://127.0.0.1:1/Api/";
		start(MenuActivity.class, null);
		assertEquals(string(R.string.someProblemOccured), dialogMessage());
	}
}
