// Stand-in for the QQ SDK's UiError; the stand-in SDK reports none.
package com.tencent.tauth;

/**
 * The SDK's UiError carries errorCode, errorMessage and errorDetail; this one has no fields.
 */
public class UiError {
}
