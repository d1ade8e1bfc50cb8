package com.jb.alipay;

import org.json.JSONObject;

public class ResultVerifier
{
  String content;
  
  public ResultVerifier(String content)
  {
    this.content = content;
  }
  
  /**
   * Returns 2 when the signature checks out or is not RSA, 1 when an RSA
   * signature fails and 0 when the result cannot be parsed.
   */
  int verifySign()
  {
    int result = 2;
    try
    {
      String resultValue = FlipHandler.toJson(this.content, ";").getString("result");
      String payload = resultValue.substring(1, resultValue.length() - 1);
      String signedContent = payload.substring(0, payload.indexOf("&sign_type="));
      JSONObject fields = FlipHandler.toJson(payload, "&");
      String signType = fields.getString("sign_type").replace("\"", "");
      String sign = fields.getString("sign").replace("\"", "");
      if (signType.equalsIgnoreCase("RSA") && !RsaSigner.verify(signedContent, sign, ListItemAdapter.PUBLIC_KEY)) {
        result = 1;
      }
    }
    catch (Exception e)
    {
      result = 0;
      e.printStackTrace();
    }
    return result;
  }
}
