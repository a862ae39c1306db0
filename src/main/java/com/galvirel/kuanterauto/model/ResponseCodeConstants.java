/*
 * Numeric response codes for success, business and system errors, and login failures, kept as
 * shared constants.
 */
package com.galvirel.kuanterauto.model;

public class ResponseCodeConstants {
	public final static int success = 200;
	public final static int biz_error = 20000;
	public final static int sys_error = 10001;
	public final static int login_session_timeout = 10001;
	public final static int login_persist_failed = 10000;
	public final static int login_password_error = 20001;
}
