/*
 * Single callback with no arguments or return value, onRefuse.
 */
package com.galvirel.kuanterauto.view;

public interface OnSettingRefuseInterface {
	public void onRefuse();
}
