// Stand-in for the Pubnative SDK (not served by any registry): who the user is, sent with each
// request.
package net.pubnative.sdk.core.request;

import java.util.List;

public class PNAdTargetingModel {
    public Integer age;
    public String gender;
    public List<String> interests;

    @Override
    public String toString() {
        return "age " + age + ", gender " + gender + ", interests " + interests;
    }
}
