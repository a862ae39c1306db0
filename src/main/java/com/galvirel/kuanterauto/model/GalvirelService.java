/*
 * Two-level category holder: an id and a category name, plus a subcategory list of nested Service
 * entries, each with only its own id and name. The list is held by reference and stays null until
 * set. Service is a static nested class, so it can be created without an outer instance.
 */
package com.galvirel.kuanterauto.model;

import java.util.List;

public class GalvirelService {
	private long id;
	private String categoryName;
	private List<Service> subcategory;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public List<Service> getSubcategory() {
		return subcategory;
	}
	public void setSubcategory(List<Service> subcategory) {
		this.subcategory = subcategory;
	}

	public static class Service {
		private long id;
		private String categoryName;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}
		public String getCategoryName() {
			return categoryName;
		}
		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
	}
}
