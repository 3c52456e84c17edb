package com.calsator.libs.http;

import com.calsator.libs.utils.StringUtils;

/**
 * HttpTask's name for the library's string helpers, which live in utils.StringUtils.
 */
class StringUtil extends StringUtils {
}
