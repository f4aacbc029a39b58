// Stand-in for the host platform: an operation that the plug-in itself carries out.
package kd.bos.entity.operate;

public class Donothing {

    private final String operateKey;

    public Donothing(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
