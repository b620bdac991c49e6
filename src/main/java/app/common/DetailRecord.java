/*
 * Serializable holder of four strings; the constructor's fifthValue argument is not stored, and
 * fourthValue comes from the last argument.
 */
package app.common;

import java.io.Serializable;

public class DetailRecord implements Serializable {
    public String firstValue, secondValue, thirdValue, fourthValue;

    public DetailRecord(String firstValue, String secondValue, String thirdValue, String fifthValue, String fourthValue){
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;

    }
}
