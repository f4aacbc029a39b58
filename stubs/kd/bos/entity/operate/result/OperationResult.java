// Stand-in for the host platform: what an operation gives back: the ids it succeeded on and the messages of the rows that failed.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errorMessages = new ArrayList<>();

    public boolean isSuccess() {
        return errorMessages.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
