// Stand-in for the Baidu navigation SDK: holds the engine start listener.
package com.baidu.navisdk;

public class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitSuccess();

		void engineInitStart();

		void engineInitFail();
	}
}
