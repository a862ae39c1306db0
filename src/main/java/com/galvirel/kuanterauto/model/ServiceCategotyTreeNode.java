/*
 * Serializable two-level tree for service categories. A node holds a name and a list s of
 * ServiceCategoryItem leaves, and each leaf has a name plus cash and face prices as floats. The
 * nested item is Serializable too, so a node can be serialized whole together with its list.
 */
package com.galvirel.kuanterauto.model;

import java.io.Serializable;
import java.util.List;

public class ServiceCategotyTreeNode implements Serializable {
	private static final long serialVersionUID = 1150839691789098209L;
	private String name;
	private List<ServiceCategoryItem> s;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<ServiceCategoryItem> getS() {
		return s;
	}
	public void setS(List<ServiceCategoryItem> s) {
		this.s = s;
	}

	public static class ServiceCategoryItem implements Serializable {
		private static final long serialVersionUID = 3013323058308313736L;
		private String name;
		private float cashPrice;
		private float facePrice;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public float getCashPrice() {
			return cashPrice;
		}
		public void setCashPrice(float cashPrice) {
			this.cashPrice = cashPrice;
		}
		public float getFacePrice() {
			return facePrice;
		}
		public void setFacePrice(float facePrice) {
			this.facePrice = facePrice;
		}
	}
}
