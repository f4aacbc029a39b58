// Stand-in for the shared tax library: the answer of a service called across apps.
package kd.taxc.bdtaxr.common.declare.model.result;

public class BaseResult {

    public static final String OK = "200";

    private String code;
    private Object data;

    public BaseResult(String code, Object data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
