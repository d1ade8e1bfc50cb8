package app.billing;

import android.util.SparseArray;

import billing.sdk.BillingLog;

/**
 * Keeps the result code of the latest step and gives each code its text.
 */
public class ErrorReporter {
    private static final SparseArray<String> MESSAGES = new SparseArray<String>();
    private static int code = 0;

    static {
        String[] table = {
                "100", "初始化成功", "101", "已订购该商品", "102", "订购成功", "103", "退订成功", "104", "鉴权成功",
                "110", "网络不可用", "115", "网络超时", "117", "请求生成失败", "118", "签名失败",
                "119", "服务器应答无法解析", "121", "服务器应答校验失败", "214", "证书申请失败",
                "221", "证书申请异常", "230", "版权声明无法解析", "232", "版权申请失败", "233", "版权校验失败",
                "240", "需要用户确认支付", "241", "授权文件不存在", "242", "授权校验失败", "243", "设备标识生成失败",
                "273", "计费信息缺失", "400", "指纹生成失败", "401", "用户取消支付"};
        for (int i = 0; i < table.length; i += 2) {
            MESSAGES.put(Integer.parseInt(table[i]), table[i + 1]);
        }
    }

    public static void report(int newCode) {
        BillingLog.debug("ErrorReporter", "code=" + newCode);
        code = newCode;
    }

    public static void reportCode(int newCode) {
        report(newCode);
    }

    public static int getCode() {
        return code;
    }

    /** The text for a code; codes from the server's refusals are named by their range. */
    public static String getMessage(int errorCode) {
        String message = MESSAGES.get(errorCode);
        if (message != null) {
            return message;
        }
        if (errorCode >= 214 && errorCode < 230) {
            return MESSAGES.get(214) + "(" + errorCode + ")";
        }
        if (errorCode >= 244 && errorCode < 300) {
            return "鉴权被拒绝(" + errorCode + ")";
        }
        if (errorCode >= 400 && errorCode < 460) {
            return "订购失败(" + errorCode + ")";
        }
        if (errorCode >= 460 && errorCode < 500) {
            return "退订失败(" + errorCode + ")";
        }
        if (errorCode >= 500 && errorCode < 600) {
            return "查询失败(" + errorCode + ")";
        }
        return "未知错误(" + errorCode + ")";
    }
}
