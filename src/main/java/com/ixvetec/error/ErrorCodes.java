/*
 * String codes that an AppError carries in getCode, covering the forum's error identifiers and the
 * client's own. They are plain Strings, so match them with equals against getCode or against the
 * keys of getErrors, where the code an AppError was built with is always present.
 */
package com.ixvetec.error;

/**
 * Error codes the forum answers with, and the client's own.
 */
public class ErrorCodes {

	public static String REDIRECT_LOGIN_ERROR_CODE = "redirect_login";
	public static String BADLOGIN_FACEBOOK_ERROR_CODE = "badlogin_facebook";
	public static String BADLOGIN_STRIKES_ERROR_CODE = "badlogin_strikes";
	public static String BADLOGIN_ERROR_CODE = "badlogin";
	public static String UNEXPECTED_SERVER_RESPONSE_ERROR_CODE = "unexpected_server_response";
	public static String REQUIRED_FIELD_X_MISSING_OR_INVALID = "required_field_x_missing_or_invalid";
	public static String FIELD_MISSING_PARENT_EMAIL = "fieldmissing_parentemail";
	public static String REGISTRATION_UNDER_13_DENIED = "under13";
	public static String NO_PERMISSON = "no_permission";
	public static String NOPERMISSION_LOGGEDIN_ERROR_CODE = "nopermission_loggedin";
	public static String FACEBOOK_ALREADY_REGISTERED_ERROR_CODE = "facebook_already_registered";
	public static String NETWORK_ERROR_CODE = "network_error";
	public static String INVALID_API_KEY = "invalid_api_key";
}
