// Stand-in for the QQ SDK (com.tencent.tauth): the error of a QQ share.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
}
