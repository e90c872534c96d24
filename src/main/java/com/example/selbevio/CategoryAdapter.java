package com.example.selbevio;

import android.content.Context;

import java.util.ArrayList;

import model.Category;

/** The category list of the older activity screens: the same rows as version_1_0_4's adapter. */
class CategoryAdapter extends version_1_0_4.CategoryAdapter {

	public CategoryAdapter(ArrayList<Category> categoryList, Context ctx) {
		super(categoryList, ctx);
	}
}
