/*
 * Only the code "2" has text here; any other code, null included, falls through to the empty
 * string, because equals is called on the literal.
 */
package com.calrolix.ffb.desnnetlib.util;

import android.content.Context;

import com.fendara.guanaibao.R;

/**
 * User text for a server errorCode; "" when the code has none.
 */
public class ErrorCodeUtil {

    public static String getErrorMessage(Context context, String errorCode) {
        if ("2".equals(errorCode)) {
            // 用户名或密码错误
            return context.getString(R.string.username_or_pwd_error);
        }
        return "";
    }
}
