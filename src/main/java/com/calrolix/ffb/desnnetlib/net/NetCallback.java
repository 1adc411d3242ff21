/*
 * Defines the success and failure hooks that screens implement, plus two adapters that send
 * onFailure elsewhere.
 */
package com.calrolix.ffb.desnnetlib.net;

import java.util.List;

/**
 * Result of a request as the screens see it.
 */
public interface NetCallback {

    void onSuccess(List records);

    void onFailure(NetworkReasonEnums reason, String msg);

    /**
     * Failures go to onError; override either.
     */
    abstract class NetworkCallback implements NetCallback {
        @Override
        public void onFailure(NetworkReasonEnums reason, String msg) {
            // NetworkCallback turns onFailure into onError, which does nothing unless overridden,
            // so a subclass only has to implement onSuccess.
            onError(reason, msg);
        }

        public void onError(NetworkReasonEnums reason, String msg) {
        }
    }

    abstract class ResultListener implements NetCallback {
        @Override
        public void onFailure(NetworkReasonEnums reason, String msg) {
            // ResultListener makes failure handling mandatory, because onFail is abstract.
            onFail(reason, msg);
        }

        public abstract void onFail(NetworkReasonEnums reason, String msg);
    }
}
