// Stand-in for the Baidu location SDK: request options; the stand-in accepts and ignores them.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setAddrType(String type) {
	}
}
