/*
 * Single-method callback interface; deleteSuccess takes no arguments and returns nothing.
 */
package com.synoria.worldlist.download;

public interface DeleteMapCallBack {

	public void deleteSuccess();
}
