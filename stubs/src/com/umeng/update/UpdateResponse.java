// Stand-in for the Umeng update SDK: the details of a newer version (never any here).
package com.umeng.update;

public class UpdateResponse {
}
