// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the answer to a pay request (type 5, COMMAND_PAY_BY_WX).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return 5;
	}
}
