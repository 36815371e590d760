/*
 * Callbacks that report either the loaded active term or an error message.
 */
package ir.mivinor.ostadyar.data;

import ir.mivinor.ostadyar.models.Term;

public interface DataSaverClient {

    void onDataLoadingFinished(Term activeTerm);

    void onDataLoadingFinished(String message, String subMessage);
}
