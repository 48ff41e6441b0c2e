/*
 * Application-wide constants: download folder and file name, request method codes, a timestamp
 * pattern, toast duration, and a table from server error strings to Chinese messages that the
 * static block fills once when the class loads. Nested interfaces group the rest by purpose:
 * numeric network error codes with matching messages, intent and handler message ids, fixed
 * request identifiers and prompt text. Only the errorCode map does anything at run time; callers
 * look up a server string in it, and HashMap.get returns null for any key not put there.
 */
package com.iflytek.ahxf.util;

import java.util.HashMap;
import java.util.Map;

public class SysCode {
    /**
     * The relative path begins with the ROOT_FILE folder name and ends with a slash, so
     * DOWN_APK_PATH + DOWN_APK_NAME joins directly into a full relative path.
     */
    public static final String DOWN_APK_PATH = "iFlytek_TJXF/download/";
    public static final String DOWN_APK_NAME = "天津信访.apk";

    public static final String ROOT_FILE = "iFlytek_TJXF";

    public static final String BASICBUS_EXIT_LOGIN = "exit_login";
    /**
     * The four request method selectors are plain ints from 0 to 3, so any switch on them must use
     * these values.
     */
    public static final int REQUEST_GET = 0;
    public static final int REQUEST_POST = 1;
    public static final int REQUEST_PUT = 2;
    public static final int REQUEST_DELETE = 3;

    /**
     * The pattern gives 14 digits with no separators: four for the year, then two each for month,
     * day, 24-hour hour, minute and second. Such strings therefore sort in time order.
     */
    public static final String DEAFULTFORMAT = "yyyyMMddHHmmss";

    /**
     * The toast duration is in milliseconds.
     */
    public static final int TOAST_TIME = 2000;

    public static final String HTML_VERSION = "html_version";

    public static int ZERO = 0;

    /** 服务端错误码与提示信息的对应关系 */
    public static Map<String, String> errorCode = new HashMap<>();

    static {
        // The keys are the exact strings the server sends. Because the map is public and mutable,
        // a put anywhere else changes the message for every caller.
        errorCode.put("TIME_LIMIT", "发送验证码间隔过短");
        errorCode.put("CODE_OVERTIME", "验证码超时");
        errorCode.put("CODE_ERROR", "验证码不正确");
        errorCode.put("LOAD_ERROR", "系统错误");
        errorCode.put("USER_NOT_EXIST", "账号不存在");
        errorCode.put("PASSWORD_ERROR", "密码错误");
        errorCode.put("NOT_LOGIN", "未登录或该账号已在其他地方登录");
        errorCode.put("PHONE_ERROR", "手机号码不存在");
        errorCode.put("NOT_LOGIN", "未登录或该账号已在其他地方登录");
        errorCode.put("OPERATE_ERROR", "操作失败");
        errorCode.put("ACCOUNT_DISABLED", "帐号已停用");
        errorCode.put("SERVER_ERROR", "服务器连接出错");
        errorCode.put("ACCOUNT_LIMIT", "帐号已限制");
        errorCode.put("NOT_CHILDREN_USERIN", "该用户与老人未绑定");
        errorCode.put("NO_MATCH_USER", "没有匹配用户");
    }

    /**
     * Each field here pairs by name with the same field in ERROR_NAME. ERROR_NAME also has a
     * NOT_LOGIN message with no numeric code here.
     */
    public interface ERROR_CODE {
        String SOCKET_ERROR = "100002";
        String TIMEOUT_ERROR = "100003";
        String CONNECT_ERROR = "100001";
        String NET_NOT_CONNECT = "100004";
        String UNKNOWEN_ERROR = "100000";
    }

    public interface ERROR_NAME {
        String SOCKET_ERROR = "服务器地址无法访问！";
        String TIMEOUT_ERROR = "服务器连接超时，请检查网络！";
        String CONNECT_ERROR = "服务端连接错误！";
        String NOT_LOGIN = "未登录，操作流程有误！";
        String NET_NOT_CONNECT = "网络未连接，请先连接网络！";
        String UNKNOWEN_ERROR = "未知的错误，请联系管理员！";
    }

    /**
     * The values are distinct ints, so any code that reads one back can tell the cases apart.
     */
    public interface INTENT_CODE {

        int INTENT_FIRST = 65537;
        int INTENT_SECOND = 4098;

        int INTENT_THIRD = 4099;
        int INTENT_FOURTH = 4100;

        int INTENT_HANDWRITE = 4102;
        int INTENT_ROOTCODE = 4101;

        int INTENT_FACE_RECOGNITION = 4103;

    }

    public interface SHAREDPREFERENCES {
        String USER_ID = "userId";

    }

    public interface THIRD_LOGIN {
        String QQ = "1";

        String WEIBO = "2";

        String WECHAT = "3";

        String ALIPAY = "4";

    }

    /**
     * Every value in this interface is distinct, which any switch over these message ids relies
     * on.
     */
    public interface HANDLE_MSG {
        int HANDLER_FIRST = 0x1001;
        int HANDLER_SECOND = 0x1002;
        int HANDLER_THIRD = 0x1003;
        int HANDLER_FOURTH = 0x1004;

        int COPY_DONE = 0x5050;

        int LODEPLUSMD_CODE = 0x3064;
        int SUBMIT_HANDCLAP_IMAGE = 0x3333;
        int DISCOVER_CODE = 0x3063;
        int GET_READ = 0x3059;
        int HANDCLAP_BACK = 0x3029;

        /**
         * Traced: 0x1004 + 1 = 0x1005 (4101), which continues the HANDLER_FIRST to HANDLER_FOURTH
         * run without clashing with the other ids.
         */
        int SET_MSG_STATUS = HANDLER_FOURTH + 1;

        int LODESF_CODE = 0x3068;
        int LODESSA_CODE = 0x3074;
        int LODEWVP_CODE = 0x3076;
        int LODEHF_CODE = 0x3077;
        int LODEHFA_CODE1 = 0x3078;
        int LODECA_CODE = 0x3084;
        int LODECP_CODE = 0x3083;

        /**
         * 1 << 13 is 8192, so HOME_EXIT is 8193, HANDLER_HOME is 8192 and HANDLER_LOGIN is 8198.
         */
        int HOME_EXIT = (1 << 13) + 1;

        int HANDLER_HOME = 1 << 13;
        int HANDLER_LOGIN = HANDLER_HOME + 6;
    }

    /**
     * Every value is a fixed 32-character lowercase hex string. Treat them as opaque identifiers
     * and copy them exactly.
     */
    public interface REQUEST_CODE {

        String ELDERID_VER = "614f2df6446648a887b42d1dc2890060";

        /** 登陆 */
        String LOGIN = "8def89efa14b4cb0bf9fd630b2de18ea";

        /** 修改密码 */
        String CHANGE_PASSWORD = "d2b968e0bed935c7bf8745cf5a1f8cc9";

        /** 修改手机号 */
        String CHANGE_PHONE = "96987d2784324ce588461e97f3cb8383";

        /** 上传图片 */
        String SUBMIT_IMAGE = "339d817ae7804bc68e264851ce40c9d0";

        /** 查询办理详情 */
        String QUERY_COMPLAINT_DETAIL = "cf657b7e3bad40efa8c374ebbeb648c8";

        /** 手诉-上报回显 */
        String HANDCLAP_BACK = "1c34991dc0184fda8f1f5615825fc28f";

        String CAPTCHA = "b3c28324b1f34b4abe30ccef8cdd71c9";

        String FORGET_PASSWARD = "1451f4441904a479054f27a8fbb37e15";

        String CHECK_VERSION = "d237f25eea9844db8dc8732b56385301";

        String FACE_LOGIN = "e9c3802e83b1495da379cab1686347b5";

        String EXIT = "2f0e8fe7da5248dca3d6c228c0f3ffa4";

        String FACE_RECOGNITION = "e81ed2eacf644e219811fb87a50581a8";
    }

    /**
     * User-facing Chinese prompt and error text shown by the UI.
     */
    public interface STRING {
        String HOME_EXIT = "再按一次退出程序";
        String PHONE_EMPTY = "请输入手机号";
        String USERNAME_EMPTY = "请输入用户名";
        String PASSWORD_EMPTY = "请输入密码";
        String PHONE_CORRECT = "请输入正确的手机号";
        String SUBMITING = "正在提交信息，请稍后...";

        String DATA_ERROR = "数据错误";
        String MY_INFO_CERTIFY_FAIL = "获取认证信息失败";
    }
}
