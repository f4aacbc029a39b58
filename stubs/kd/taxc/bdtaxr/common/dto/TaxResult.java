// Stand-in for the shared tax library: the answer of one of its services.
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {

    private final boolean success;
    private final T data;

    public TaxResult(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
