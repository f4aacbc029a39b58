// Stand-in for the shared tax library: the answer of a service called across apps.
package kd.taxc.bdtaxr.common.declare.model.result;

public class BaseResult {

    public static final String OK = "200";

    private String code;
    private Object data;
    private String message;

    public BaseResult(String code, Object data) {
        this.code = code;
        this.data = data;
    }

    public BaseResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
