/*
 * Wraps the payV2 result map; parse must run before getResultStatus, which returns null until
 * then.
 */
package pay;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus "9000" is paid, anything else ("6001" cancelled, "4000" failed ...) is not.
 */
public class AlipayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        // A null map leaves the status null rather than throwing.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
