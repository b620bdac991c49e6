/*
 * Callback that hands a remitter lookup result to its receiver as the status code plus flat string
 * fields and a beneficiary list.
 */
package remitter;

import java.util.ArrayList;

public interface RemitterListener {
    void onRemitterLoaded(
            String statusCode,
            String id,
            String isVerified,
            String name,
            String mobile,
            String limit,
            String used,
            String availableLimit,
            ArrayList<Beneficiary> beneficiaryArrayList,
            String imps,
            String neft
            );
}
