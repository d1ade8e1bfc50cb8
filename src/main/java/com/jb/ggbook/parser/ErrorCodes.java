/*
 * Classifies integer response codes into three special positive codes, a recoverable set that adds
 * -8, a minor band from -1999 to -1000, and a major band from -2999 to -2000 minus three
 * exclusions.
 */
package com.jb.ggbook.parser;

public class ErrorCodes {

  public static final boolean isSpecialCode(int code) {
    return 4009 == code || 4010 == code || 4021 == code;
  }

  public static final boolean isRecoverableCode(int code) {
    return isSpecialCode(code) || code == -8;
  }

  public static final boolean isMinorError(int code) {
    return code <= -1000 && code > -2000;
  }

  // Codes -2046, -2080 and -2060 are excluded from the major range.
  public static final boolean isMajorError(int code) {
    return code <= -2000 && code > -3000 &&
      code != -2046 &&
      code != -2080 &&
      code != -2060;
  }

}
